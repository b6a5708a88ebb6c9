/*
 * Template for symmetric string encryption: a subclass supplies the Cipher and the text encoding
 * of ciphertext, and this base class keys the cipher and runs it. encrypt(String) turns text into
 * UTF-8 bytes, encrypts them and renders them with encryptToString; decrypt(String) reverses that
 * through decryptToBytes, the cipher and decryptToString. setKey must be called before use: with
 * no key both cipher getters return null and the byte methods return null.
 */
package com.veltanex.nanyang.feas.tools;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 抽象加解密方法
 * 加密{@link #setKey(SecretKeySpec)}设置一个密钥，调用{@link #encrypt(byte[])}/{@link #encrypt(String)}
 * 解密{@link #setKey(SecretKeySpec)}设置一个密钥，调用{@link #decrypt(byte[])}/{@link #decrypt(String)}
 * 
 */
public abstract class AES_ {
	/**加密解密用的编码统一*/
	String charset = "UTF-8";

	protected SecretKeySpec key = null;

	public void setKey(SecretKeySpec key) {
		this.key = key;
	}

	public SecretKeySpec getKey() {
		return key;
	}

	/**
	 * A fresh Cipher is obtained and initialised on every call, so no cipher state carries over
	 * between operations.
	 */
	protected Cipher getEncryptCipher() throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		SecretKeySpec key = getKey();
		Cipher enCipher = null;
		if (key != null) {
			enCipher = getCipher();
			enCipher.init(Cipher.ENCRYPT_MODE, key);
		}
		return enCipher;
	}

	protected Cipher getDecryptCipher() throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		SecretKeySpec key = getKey();
		Cipher decryptCipher = null;
		if (key != null) {
			decryptCipher = getCipher();
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
		}
		return decryptCipher;
	}

	/**
	 * Returns null when no key is set; otherwise runs the whole input through the cipher in one
	 * doFinal call.
	 */
	public byte[] encrypt(byte[] source) throws Exception {
		Cipher cipher = getEncryptCipher();
		return null != cipher ? cipher.doFinal(source) : null;
	}

	public byte[] decrypt(byte[] source) throws Exception {
		Cipher cipher = getDecryptCipher();
		return null != cipher ? cipher.doFinal(source) : null;
	}

	/**
	 * 加密
	 * @param source
	 * @return 加密后的字符串
	 * @throws Exception
	 */
	public String encrypt(String source) throws Exception {
		return encryptToString(encrypt(encryptToBytes(source)));
	}

	/**
	 * 解密
	 * @param source
	 * @return 解密后的字符串
	 * @throws Exception
	 */
	public String decrypt(String source) throws Exception {
		return decryptToString(decrypt(decryptToBytes(source)));
	}

	/**
	 * 将源字符串转换成bytes
	 * @param source
	 * @return
	 */
	protected byte[] encryptToBytes(String source) {
		// If the charset is unsupported the exception is swallowed and null is returned.
		byte[] bytes = null;
		try {
			bytes = source.getBytes(charset);
		} catch (UnsupportedEncodingException e) {

		}
		return bytes;
	}

	/**
	 * 解密后的bytes转换成字符串
	 * @param bytes
	 * @return
	 */
	protected String decryptToString(byte[] bytes) {
		String str = null;
		try {
			str = new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {

		}
		return str;
	}

	/**
	 * Subclass hook that turns the encoded ciphertext string back into raw bytes.
	 */
	protected abstract byte[] decryptToBytes(String str);

	protected abstract String encryptToString(byte[] bytes);

	/**
	 * 实现不同的加解密词语
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	protected abstract Cipher getCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException;

}
