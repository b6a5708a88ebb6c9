/*
 * AES in ECB mode without cipher padding: the class pads plaintext itself to whole 16-byte blocks
 * and writes ciphertext as uppercase hex.
 */
package com.veltanex.nanyang.feas.tools;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES_ECB 加密 <br/>
 * 有Padding实现 使用16进制表示 
 *
 */
public class AES_ECB_NoPadding_Hex extends AES_ {

	public AES_ECB_NoPadding_Hex getInstance(final String aesKey) {
		AES_ECB_NoPadding_Hex crypt = new AES_ECB_NoPadding_Hex();
		// The key is set only for a 16-character string, taken as its UTF-8 bytes; otherwise the
		// returned instance has no key and its byte methods return null.
		if (null != aesKey && aesKey.length() == 16) {
			try {
				byte[] raw = aesKey.getBytes(charset);
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				crypt.setKey(skeySpec);
			} catch (UnsupportedEncodingException e) {

			}
		}
		return crypt;
	}

	public Cipher getCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException {
		return Cipher.getInstance("AES/ECB/NoPadding");
	}

	@Override
	protected byte[] encryptToBytes(String source) {
		byte[] bytes = super.encryptToBytes(source);
		//加密后的字节要补全16的整数倍
		int len_source = bytes.length;
		// Fill byte is 8, or 16 when input is already block-aligned, and padding always adds
		// bytes: 5 bytes grow to 16 with eleven 8s, 16 bytes grow to 32 with sixteen 16s.
		byte char_more = 8;
		if (0 == len_source % 16) {
			char_more = 16;
		}
		int len_target = len_source + 16 - len_source % 16;
		byte[] ret = new byte[len_target];
		int i = 0;
		for (; i < len_source; i++) {
			ret[i] = bytes[i];
		}
		for (; i < len_target; i++) {
			ret[i] = char_more;
		}
		return ret;
	}

	/**
	 * trim strips chars at or below U+0020, covering the 8 and 16 fill bytes, and also any real
	 * leading or trailing whitespace.
	 */
	@Override
	protected String decryptToString(byte[] bytes) {
		//解密后的字符串要去除空白字符
		return super.decryptToString(bytes).trim();
	}

	@Override
	public String encryptToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			int i = (b & 0xFF);
			if (i < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toString(i, 16));
		}
		return sb.toString().toUpperCase();
	}

	@Override
	protected byte[] decryptToBytes(String s) {
		byte[] ret = null;
		// Two hex digits per byte; an odd final character is ignored and input shorter than two
		// characters gives null.
		int len = s.length() / 2;
		if (0 < len) {
			ret = new byte[len];
			for (int i = 0; i < len; i++) {
				int j = 2 * i;
				ret[i] = (byte) Integer.parseInt(s.substring(j, 2 + j), 16);

			}
		}
		return ret;
	}
}
