/*
 * Encrypts and decrypts password strings with DES through DesEncrypter, keeping the key as a
 * serialized SecretKey in a fixed key file. encryptPassword generates a new key and overwrites
 * that file on every call, and decryptPassword reads whichever key the file holds, so a string
 * decrypts only while the file still holds the key it was encrypted with.
 */
package com.dorviza.wcr.sso.migration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

class EncryptDecryptPassword {

    private final String keyFile = "C:\\Artios\\WebCenter\\Config\\ldapkey.properties";

    public EncryptDecryptPassword() {
    }

    public String encryptPassword(String Password) throws Exception {
        String encrypted = null;
        SecretKey key = KeyGenerator.getInstance("DES").generateKey();
        if (key != null) {
            ObjectOutputStream objectOut = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(keyFile)));
            objectOut.writeObject(key);
            objectOut.flush();
            objectOut.close();
        }
        DesEncrypter encrypter = new DesEncrypter(key);
        encrypted = encrypter.encrypt(Password);
        return encrypted;
    }

    public String decryptPassword(String Password) throws Exception {
        String decrypted = null;

        // Errors opening or reading the key file reach the caller, but failures inside decryption
        // are only printed and give a null result.
        ObjectInputStream objectIn = new ObjectInputStream(new BufferedInputStream(new FileInputStream(keyFile)));
        SecretKey key;
        try {
            key = (SecretKey) objectIn.readObject();
        } finally {
            objectIn.close();
        }
        try {
            DesEncrypter decrypter = new DesEncrypter(key);
            decrypted = decrypter.decrypt(Password);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        return decrypted;
    }
}
