/*
 * Keeps two small encrypted stores in one directory on shared external storage: a login record and
 * a string-to-string map. Each save encrypts every string with encrypt, then overwrites its file
 * with a single line of JSON. Each load reads that line back, runs decrypt on every string and
 * returns plaintext JSON, or an empty string when the file is absent. Every failure reaches the
 * caller as a plain Exception holding only the original's toString. Callers adding to the map must
 * load, merge and then save.
 */
package com.dg.wallpaper.elvenwoods.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SharedData {

	// AES key and IV for the shared files; both must be 16 bytes long
	private static final String SHARED_FILE_KEY = "YOUR_AES_KEY_16B";
	/**
	 * Every save and load uses this one key and IV, so the same plaintext always yields the same
	 * Base64 text.
	 */
	private static final String SHARED_FILE_IV = "YOUR_AES_IV_16BY";

	/**
	 * Key and IV bytes come from UTF-8, but the value uses the platform charset. PKCS5 padding
	 * rounds up to 16-byte blocks: a 5-byte value becomes 16 bytes, or 24 Base64 characters, and a
	 * 16-byte value gains a whole padding block, giving 32 bytes. Base64.DEFAULT also wraps lines
	 * and ends the text with a newline.
	 */
	private static String encrypt(String key, String initVector, String value) throws Exception {
	    try {
	        IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
	        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

	        return Base64.encodeToString(cipher.doFinal(value.getBytes()),Base64.DEFAULT);
	    } catch (Exception ex) {
	        throw new Exception("exception in encrypt: " + ex.toString());
	    }
	}
	
	/**
	 * A wrong key, altered text or bad padding makes doFinal throw, and the caller sees only the
	 * wrapped message.
	 */
	private static String decrypt(String key, String initVector, String encrypted) throws Exception {
	    try {
	        IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
	        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

	        byte[] original = cipher.doFinal(Base64.decode(encrypted,Base64.DEFAULT));

	        return new String(original);
	    } catch (Exception ex) {
	        throw new Exception("exception in decrypt: " + ex.toString());
	    }
	}
	
	public static void saveSharedLogin(Context context, String username, String passwordHash) throws Exception  {
		// The check sits outside the try, so its message reaches the caller unwrapped.
		if (!isExternalStorageWritable()) {
			throw new Exception("External storage is not writable, cannot save shared login");
		}

		try {
			context.getSharedPreferences("com.dg.puzzlebrothers.flowplay_settings", Context.MODE_PRIVATE);
			//Encode data and write it out
			String encUsername = encrypt(SHARED_FILE_KEY, SHARED_FILE_IV, username);
			String encPassword = encrypt(SHARED_FILE_KEY, SHARED_FILE_IV, passwordHash);

			File sdCard = Environment.getExternalStorageDirectory();
			File wallpaperDir = new File(sdCard.getAbsolutePath() + "/Android/differencegames");
			if (!wallpaperDir.isDirectory()) {
				// If mkdirs fails, the FileWriter below throws and the catch rewraps the error.
				wallpaperDir.mkdirs();
			}

			JSONObject obj = new JSONObject();
			obj.put("username", encUsername);
			obj.put("password", encPassword);
			File profileFile = new File(wallpaperDir, "flowplay.dat");
			FileWriter writer = new FileWriter(profileFile);
			writer.write(obj.toString());
			writer.flush();
			writer.close();
		} catch (Throwable t) {
			throw new Exception(t.toString());
		}
	}

	/* Check if external storage is writable */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/* Check if external storage is readable */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount counts here, so a load can succeed where a save would throw.
		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(state));
	}

	/**
	 * Returns JSON with plaintext "username" and "password", or "" when the file is missing or
	 * either field decrypts to empty.
	 */
	public static String loadSharedLogin() throws Exception  {
		String jsonData = "";

		try {
			if (!isExternalStorageReadable()) {
				throw new Exception("External storage is not readable, cannot load shared login");
			}

			File sdCard = Environment.getExternalStorageDirectory();
			File wallpaperDir = new File(sdCard.getAbsolutePath() + "/Android/differencegames");
			if (!wallpaperDir.isDirectory()) {
				wallpaperDir.mkdirs();
			}

			if (wallpaperDir.isDirectory()) {
				File profileFile = new File(wallpaperDir, "flowplay.dat");
				if (profileFile.exists()) {
					BufferedReader bufferedReader = new BufferedReader(new FileReader(profileFile));
					// Only the first line is read, which holds the whole record because
					// JSONObject.toString writes one line.
					String json = bufferedReader.readLine();
					bufferedReader.close();
					// The parse runs before the emptiness test below, so an empty file fails here
					// and comes out through the catch.
					JSONObject objRead = new JSONObject(json);

					if (TextUtils.isEmpty(json) || !objRead.has("username") || !objRead.has("password")) {
						throw new Exception("Shared login file exists but JSON cannot be parsed");
					}

					JSONObject obj = new JSONObject();
					String username = decrypt(SHARED_FILE_KEY, SHARED_FILE_IV, objRead.getString("username"));
					String password = decrypt(SHARED_FILE_KEY, SHARED_FILE_IV, objRead.getString("password"));

					if ((username != null) && (username.length() > 0) && (password != null) && (password.length() > 0)) {
						obj.put("username", username);
						obj.put("password", password);
						jsonData = obj.toString();
					}
				}
			}
		} catch (Throwable t) {
			throw new Exception(t.toString());
		}

		return jsonData;
	}

	/**
	 * Input must be a JSON object whose values are all strings, because Gson parses it into a
	 * String map. Null input gives a null map, and the loop then throws. Encryption is
	 * deterministic, so distinct keys stay distinct.
	 */
	public static void saveSharedData(String jsonMap) throws Exception {
		if (!isExternalStorageWritable()) {
			throw new Exception("External storage is not writable, cannot save shared data");
		}

		try {
			Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            HashMap<String,String> hashMap = gson.fromJson(jsonMap, type);

			//Encode map and write it out
			HashMap<String,String> encMap = new HashMap<String,String>();
			for (Map.Entry<String, String> entry : hashMap.entrySet()) {
				String encKey = encrypt(SHARED_FILE_KEY, SHARED_FILE_IV, entry.getKey());
				String encValue = encrypt(SHARED_FILE_KEY, SHARED_FILE_IV, entry.getValue());
				encMap.put(encKey, encValue);
			}

			File sdCard = Environment.getExternalStorageDirectory();
			File wallpaperDir = new File(sdCard.getAbsolutePath() + "/Android/differencegames");
			if (!wallpaperDir.isDirectory()) {
				wallpaperDir.mkdirs();
			}

			File profileFile = new File(wallpaperDir, "flowplaydata.dat");
			FileWriter writer = new FileWriter(profileFile);
			// Gson writes one line, and loadSharedData reads no further than that.
			writer.write(new Gson().toJson(encMap));
			writer.flush();
			writer.close();
		} catch (Throwable t) {
			throw new Exception(t.toString());
		}
	}

	/**
	 * Returns the plaintext map as JSON, or "" if the file is absent. An entry that decrypts to an
	 * empty key or value is dropped, and one entry that fails to decrypt aborts the whole load.
	 */
	public static String loadSharedData() throws Exception {
		String jsonData = "";

		try {
			if (!isExternalStorageReadable()) {
				throw new Exception("External storage is not readable, cannot load shared data");
			}

			File sdCard = Environment.getExternalStorageDirectory();
			File wallpaperDir = new File(sdCard.getAbsolutePath() + "/Android/differencegames");
			if (!wallpaperDir.isDirectory()) {
				wallpaperDir.mkdirs();
			}

			File profileFile = new File(wallpaperDir, "flowplaydata.dat");
			if (profileFile.exists()) {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(profileFile));
				String json = bufferedReader.readLine();
				bufferedReader.close();
				JSONObject objRead = new JSONObject(json);

				HashMap<String,String> decMap = new HashMap<String,String>();

				if (TextUtils.isEmpty(json)) {
					throw new Exception("file exists but JSON cannot be parsed");
				}

				Gson gson = new Gson();
				Type type = new TypeToken<HashMap<String, String>>(){}.getType();
				HashMap<String,String> retMap = gson.fromJson(json, type);

				for (Map.Entry<String, String> entry : retMap.entrySet()) {
					String decKey = decrypt(SHARED_FILE_KEY, SHARED_FILE_IV, entry.getKey());
					// Looking up the encrypted key yields the same text as entry.getValue().
					String decValue = decrypt(SHARED_FILE_KEY, SHARED_FILE_IV, objRead.getString(entry.getKey()));

					if ((decKey != null) && (decKey.length() > 0) && (decValue != null) && (decValue.length() > 0)) {
						decMap.put(decKey, decValue);
					}
				}

				jsonData = new Gson().toJson(decMap);
			}
		} catch (Throwable t) {
			throw new Exception(t.toString());
		}

		return jsonData;
	}
}
