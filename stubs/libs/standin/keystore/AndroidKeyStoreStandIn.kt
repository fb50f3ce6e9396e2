// Stand-in for the Android keystore, a device part that Robolectric lacks ("AndroidKeyStore not found"):
// a JCA provider named "AndroidKeyStore" that keeps AES keys in memory, generates them from a
// KeyGenParameterSpec (alias and size), and ciphers with AES/CBC/PKCS7Padding (the JDK's PKCS5 padding,
// which is the same for AES). Whoever runs the app on the JVM (the start program, the tests) installs it.
package standin.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the Android keystore") {

    init {
        put("KeyStore.AndroidKeyStore", KeyStoreStandIn::class.java.name)
        put("KeyGenerator.AES", AesKeyGeneratorStandIn::class.java.name)
        put("Cipher.AES/CBC/PKCS7Padding", AesCbcCipherStandIn::class.java.name)
    }

    companion object {
        /**
         * Keys live only in memory, and install() empties them; the Android keystore keeps them
         * across app restarts.
         */
        internal val keys = ConcurrentHashMap<String, SecretKey>()

        /** Registers the provider (again, so the current class loader's copy serves) and empties the store. */
        @JvmStatic
        fun install() {
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(AndroidKeyStoreStandIn())
            keys.clear()
        }
    }
}

class KeyStoreStandIn : KeyStoreSpi() {
    private val keys get() = AndroidKeyStoreStandIn.keys
    /**
     * Returns the key itself, whose bytes can be read; Android keystore keys give no encoded form.
     */
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as SecretKey
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
    override fun engineSize(): Int = keys.size
    override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String): Boolean = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
}

/** Generates an AES key for the alias and size a KeyGenParameterSpec names (read by its getters). */
class AesKeyGeneratorStandIn : KeyGeneratorSpi() {
    private var alias: String? = null
    private var size = 256

    /**
     * Does nothing, so a generator never given a spec stores its keys under no alias; the Android
     * keystore's generator refuses to start without a KeyGenParameterSpec.
     */
    override fun engineInit(random: SecureRandom?) {}
    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
        alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        size = (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 } ?: 256
    }
    override fun engineInit(keysize: Int, random: SecureRandom?) {
        size = keysize
    }
    override fun engineGenerateKey(): SecretKey {
        val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(size) }.generateKey()
        alias?.let { AndroidKeyStoreStandIn.keys[it] = key }
        return key
    }
}

/** AES/CBC with PKCS#7 padding, done by the JDK's AES/CBC/PKCS5Padding. */
class AesCbcCipherStandIn : CipherSpi() {
    private val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE")

    override fun engineSetMode(mode: String) {}
    override fun engineSetPadding(padding: String) {}
    override fun engineGetBlockSize(): Int = cipher.blockSize
    override fun engineGetOutputSize(inputLen: Int): Int = cipher.getOutputSize(inputLen)
    override fun engineGetIV(): ByteArray? = cipher.iv
    override fun engineGetParameters(): AlgorithmParameters? = cipher.parameters
    /**
     * Accepts a caller-chosen IV and any purpose; by default the Android keystore refuses a
     * caller's IV for encryption, and it holds each key to the purposes in its spec.
     */
    override fun engineInit(opmode: Int, key: Key, random: SecureRandom?) = cipher.init(opmode, key, random)
    override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameterSpec?, random: SecureRandom?) =
        cipher.init(opmode, key, params, random)
    override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) =
        cipher.init(opmode, key, params, random)
    override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int): ByteArray? =
        cipher.update(input, inputOffset, inputLen)
    override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int): Int =
        cipher.update(input, inputOffset, inputLen, output, outputOffset)
    override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int): ByteArray =
        cipher.doFinal(input ?: ByteArray(0), inputOffset, inputLen)
    override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int): Int =
        cipher.doFinal(input ?: ByteArray(0), inputOffset, inputLen, output, outputOffset)
}
