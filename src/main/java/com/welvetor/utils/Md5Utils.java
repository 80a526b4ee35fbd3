/*
 * Computes lowercase MD5 hex strings for strings, byte arrays, files and directory trees, all
 * through one MessageDigest created in the static block. The methods that touch it directly are
 * static synchronized, so they take the class lock in turn, and each one resets it before use. A
 * directory's hash comes from its children's names and hashes, sorted and then hashed again.
 * "empty" is returned for a path that is neither a file nor a directory, for a listing failure and
 * for a read error.
 */
package com.welvetor.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Md5Utils {
    /**
     * Shared by every call, which is why the methods that update it hold the class lock.
     */
    protected static MessageDigest digest = null;
    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static String getFileMd5(File file){
        try {

            if (file.isFile()) {
                return digestFile(file);
            } else if (file.isDirectory()) {
                return getDirectoryMd5(file);
            }
        } catch (IOException e) {
            // The read error is logged with the path and the method falls through to "empty".
            Log.e("MD5", file.getAbsolutePath(), e);
        }
        return "empty";
    }

    public static String getStringMd5(String text){
        // getBytes() uses the platform default charset, so non-ASCII text can hash differently
        // where defaults differ.
        return getBytesMd5(text.getBytes());
    }

    /**
     * A 16-byte digest becomes 32 hex characters.
     */
    public static synchronized String getBytesMd5(byte[] key){
        digest.reset();
        digest.update(key);
        byte messageDigest[] = digest.digest();
        // Create Hex String
        return digestToHex(messageDigest);
    }

    protected static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };



    /**
     * Two characters per byte, so the buffer is sized len * 2.
     */
    private static String toHex(byte bytes[],int offset,int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int end = offset+len;
        for (int l = offset; l < end; l++) {
            appendHexByte(bytes[l], sb);
        }

        return sb.toString();
    }

    /**
     * Append to a StringBuffer the hex string representation of a byte.
     *
     * @param b
     *            Byte to append to hex representation of byte array.
     * @param sb
     *            StringBuffer to contain hex string.
     */
    private static void appendHexByte(byte b, StringBuffer sb) {
        // Masking before the shift keeps a negative byte in range: 0xff becomes index 15, giving
        // "ff", and 0x3a gives "3a".
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        sb.append(c0);
        sb.append(c1);
    }

    /**
     * Streams the file through the digest in 1024-byte chunks, so an empty file yields the hash of
     * zero bytes. The finally block closes the stream even when a read throws.
     */
    private static synchronized String digestFile(File file) throws IOException{
        final InputStream in = new FileInputStream(file);
        final byte[] buffer=new byte[1024];
        int read=0;
        digest.reset();
        try {
            while((read=in.read(buffer))>0){
                digest.update(buffer,0,read);
            }
        } finally {
            in.close();
        }
        byte messageDigest[] = digest.digest();
        // Create Hex String
        return digestToHex(messageDigest);
    }

    private static String digestToHex(byte[] messageDigest){
        // Create Hex String
        return toHex(messageDigest,0,messageDigest.length);
    }



    /**
     * Each child adds its name followed by its hash, and recursion through getFileMd5 covers
     * subfolders. Sorting makes the result independent of the order listFiles returns. A directory
     * that cannot be listed gives "empty".
     */
    private static String getDirectoryMd5(File directory) {
        final File[] files = directory.listFiles();
        if(files != null){
            List<String> filedigests = new ArrayList<String>() ;
            for(final File file : files){
                final String fileDigest = getFileMd5(file);
                filedigests.add(file.getName()+fileDigest) ;
            }
            Collections.sort(filedigests);
            final StringBuffer sb = new StringBuffer();
            Iterator<String> it = filedigests.iterator() ;

            while(it.hasNext()){
                String str = it.next() ;
                sb.append(str) ;
            }
            // The combined string is hashed with the platform default charset, like getStringMd5.
            return getBytesMd5(sb.toString().getBytes());
        }
        return "empty";
    }


   }
