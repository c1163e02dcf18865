/*
 * Recovers data from a block processed with an RSA public key. The key is read from a bundled
 * resource, the block goes through Bouncy Castle's RSAEngine, and leading control bytes are cut
 * from the result. Any failure is logged and makes decrypt return null.
 */
package app.wallet.ui;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import unnamed.AppLog;
import unnamed.IntCodec;

class RsaDecrypter {

    // Загружает открытый ключ RSA из ресурса
    private static RSAKeyParameters loadKeyPair(String s) throws IOException {

        // Создаем поток
        InputStream stream;
        int length;
        // The resource holds two length-prefixed fields, each length read by IntCodec.readInt:
        // first the modulus, then the exponent.
        byte[] keyBytes = new byte[length = IntCodec.readInt(stream =
                RsaDecrypter.class.getResourceAsStream(s))];
        stream.read(keyBytes, 0, length);

        String n = new String(keyBytes);
        byte[] exponentBytes = new byte[length = IntCodec.readInt(stream)];
        stream.read(exponentBytes, 0, length);
        String e = new String(exponentBytes);

        // Both fields are decimal text for BigInteger; false marks these as public key parameters.
        return new RSAKeyParameters(false, new BigInteger(n), new BigInteger(e));
    }

    // расшифрует строку  RSA-ключом
    public static byte[] decrypt(byte[] data) {

        byte[] decBytes = null;

        try {
            AppLog.log("RSADecrypt.decrypt:  data=" + new String(data));

            // Загрузка открытого ключа лицензии
            RSAKeyParameters keyPair = loadKeyPair("/lic/pubkey.txt");
            AppLog.log("RSADecrypt.decrypt:  key=" + (keyPair.toString()));

            // Создание шифра
            AsymmetricBlockCipher eng = new RSAEngine();
            // With a public key the engine raises the block to the public exponent modulo n, which
            // recovers data processed with the matching private key.
            eng.init(true, keyPair);

            // Дешифрование данных
            byte[] decrypted = eng.processBlock(data, 0, data.length);

            // Исключение вспомогательных контролирующих наращиваний
            // от начала строки
            int start;
            // Skips leading bytes below 32, and since bytes are signed, bytes of 0x80 and above
            // count too. For example, 00 01 41 42 keeps 41 42, and a block made only of such bytes
            // gives an empty array.
            for (start = 0; (start < decrypted.length) && (decrypted[start] < 32); start++) {

            }

            // Создание чистого байтового массива
            decBytes = new byte[decrypted.length - start];
            System.arraycopy(decrypted, start, decBytes, 0, decBytes.length);

        } catch (IllegalStateException e) {
            AppLog.log("RSADecrypt.decrypt: " + e.getMessage());
        } catch (InvalidCipherTextException e) {
            AppLog.log("RSADecrypt.decrypt: " + e.getMessage());
        } catch (Exception e) {
            AppLog.log("RSADecrypt.decrypt: " + e);
        }
        return decBytes;
    }
}
