/*
 * Implements ICrypt with a single deterministic AES cipher whose key is rebuilt from the crypt.key
 * setting on every call.
 */
package com.evlanor.fm.security.util;

import com.evlanor.fw.runtime.util.PropertyManager;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Component;

/**
 * 검색용 암호화: 같은 값은 항상 같은 암호문이 되도록 AES(ECB)로 암호화한다. 키는 crypt.key 설정.
 */
@Component
public class AESCrypt implements ICrypt {
	@Override
	public String encrypt(String value) throws Exception {
		// The key is the first 16 bytes of the SHA-256 hash of the setting's UTF-8 text, which
		// gives an AES-128 key. Changing the setting changes every later output.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
				.digest(PropertyManager.getString("crypt.key", "").getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// A null value throws NullPointerException here.
		return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes("UTF-8")));
	}
}
