package app.wallet.ui;

/**
 * The Bluetooth service's UUID and the help text of each share action code.
 */
final class ServiceConfig {

	static final String uuid = "5a3c9e1b7d2f4a6c8e0b1d3f5a7c9e2b";

	/** Indexed by action code: 0 Bluetooth, 1-2 file, 3-4 comm port, 5 file explorer. */
	static final String[] helpTexts = {
		"Соединяет два телефона по Bluetooth. Если другой телефон не найден, этот ждёт соединения и принимает его записи.",
		"Сохраняет зашифрованные записи в файл cwj2ecw2fc.enc в выбранной папке.",
		"Загружает записи из сохранённого файла .enc и заменяет ими текущие.",
		"Передаёт зашифрованные записи через COM-порт (USB).",
		"Принимает зашифрованные записи через COM-порт (USB) и заменяет ими текущие.",
		"Просмотр папок и файлов телефона."
	};
}
