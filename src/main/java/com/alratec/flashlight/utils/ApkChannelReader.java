/*
 * Reads a channel string stored in a trailer at the end of the app's own package file. readTrailer
 * checks that the last four bytes are the magic bytes and, if so, reads a little-endian length and
 * that many bytes of version text before it. For version "1.1" only, readPayload walks further
 * back through a one-byte encrypt flag, a two-byte length and the payload, and decrypts it with
 * DES/CBC when flagged and a key is given. getChannel turns an empty or null result into the
 * caller's default.
 */
package com.alratec.flashlight.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ApkChannelReader {

	/**
	 * CBC initialization vector. DES needs exactly eight bytes here, and they must match the ones
	 * used when the payload was encrypted.
	 */
	private static final byte[] iv={1,3,1,4,5,2,0,1};

	private static String getApkPath(Context context) {
		String sourceDir = null;
		try {
			sourceDir = context.getPackageCodePath();
		} catch (Exception ignored) {
		}
		return sourceDir;
	}

	public static String getChannel(Context context,String key,String defaultChannel){
		String channel = readChannelFile(new File(getApkPath(context)),key);
		// Both a null result, meaning a missing trailer or a read or decrypt error, and an empty
		// string fall back to defaultChannel.
		return channel == null || channel.length() == 0 ? defaultChannel : channel;
	}

	public static String readChannelFile(File apk, String key) {
		try {
			// readPayload returns null when there is no trailer or the version is not "1.1"; new
			// String then throws, and that exception, like any other, becomes null here.
			return new String(readPayload(apk, key), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * The first byte is the low one: {0x10, 0x01} gives 0x0110 = 272. The result is a signed
	 * short, so a length of 0x8000 or more comes out negative, and allocating an array of that
	 * size throws.
	 */
	private static short readLittleEndianShort(byte[] bytes, int offset) {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(bytes[offset]);
		buffer.put(bytes[offset + 1]);
		return buffer.getShort(0);
	}

	private static void readAt(RandomAccessFile randomAccessFile, long offset, byte[] to) throws IOException {
		randomAccessFile.seek(offset);
		// readFully throws EOFException when fewer bytes than the array length remain after the
		// offset.
		randomAccessFile.readFully(to);
	}

	private static byte[] cipherDes(int mode, String key, byte[] data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// DESKeySpec takes the first eight bytes of the key's UTF-8 form and throws
		// InvalidKeyException when fewer than eight are given.
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
		// PKCS5 padding is stripped on decryption, so a wrong key usually fails with
		// BadPaddingException rather than returning garbage.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, secretKey, new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static byte[] decryptDes(String key, byte[] data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return cipherDes(Cipher.DECRYPT_MODE, key, data);
	}

	/**
	 * Returns {offset, version}. Read from the end, the file holds the version text, a two-byte
	 * length and the magic; the offset is where the version text starts, which is where the data
	 * before the trailer ends. Without the magic, the offset is the length minus four and the
	 * version is null.
	 */
	private static Object[] readTrailer(RandomAccessFile randomAccessFile) throws IOException {
		//Magic bytes
		byte[] magic = "MCPT".getBytes("UTF-8");
		byte[] extra = new byte[magic.length];
		// For a 1000-byte file the magic is read from offsets 996 to 999.
		long extraHead = randomAccessFile.length() - extra.length;
		//Magic
		readAt(randomAccessFile, extraHead, extra);
		if (!Arrays.equals(extra, magic)) {
			return new Object[]{
					extraHead,
					null
			};
		}

		//Extra length
		byte[] extraLengthBytes = new byte[2];
		// The length sits just before the magic: offsets 994 and 995 in the 1000-byte example.
		extraHead -= extraLengthBytes.length;
		readAt(randomAccessFile, extraHead, extraLengthBytes);
		short extraLength = readLittleEndianShort(extraLengthBytes, 0);

		//Extra data
		byte[] extraData = new byte[extraLength];
		// With a version length of 3, the text occupies offsets 991 to 993, and 991 is returned as
		// the data end.
		extraHead -= extraLength;
		readAt(randomAccessFile, extraHead, extraData);
		String extraDataStr = new String(extraData, "UTF-8");
		return new Object[]{
				extraHead,
				extraDataStr
		};
	}

	private static byte[] readPayload(File file, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] data = null;
		RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
		try {
			Object[] trailer = readTrailer(randomAccessFile);
			// dataEnd is a boxed Long in the array, so the cast unboxes it.
			long dataEnd = (long)trailer[0];
			String version = (String)trailer[1];
			// Any other version, including null when there is no magic, leaves data null.
			if ("1.1".equals(version)) {
				//Encrypt flag
				byte[] encryptFlagBytes = new byte[1];
				// Continuing the trace from a data end of 991: the flag is at 990, the payload
				// length at 988 and 989, and a 5-byte payload at 983 to 987.
				long encryptFlagHead = dataEnd - encryptFlagBytes.length;
				readAt(randomAccessFile, encryptFlagHead, encryptFlagBytes);
				// Only the byte value 1 marks the payload as encrypted.
				boolean encrypt = encryptFlagBytes[0] == 1;
				//Payload length
				byte[] payloadLengthBytes = new byte[2];
				long payloadLengthHead = encryptFlagHead - payloadLengthBytes.length;
				readAt(randomAccessFile, payloadLengthHead, payloadLengthBytes);
				short payloadLength = readLittleEndianShort(payloadLengthBytes, 0);
				//Payload
				byte[] payload = new byte[payloadLength];
				long payloadHead = payloadLengthHead - payload.length;
				readAt(randomAccessFile, payloadHead, payload);
				data = payload;
				// A payload flagged as encrypted but read without a key is returned as its raw
				// bytes.
				if (encrypt && key != null && key.length() > 0) {
					data = decryptDes(key, payload);
				}
			}
		} finally {
			// Closes the file on every path, including when a read or decryption throws.
			randomAccessFile.close();
		}
		return data;
	}
}
