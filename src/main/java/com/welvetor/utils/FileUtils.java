/*
 * File helpers on java.io for reading text, writing, appending, copying, deleting, measuring size
 * and creating files and directories. createFile and makeDir are the shared groundwork: writeFile,
 * appendFile and copyFile first call createFile to make missing parent directories and an empty
 * file, and makeDir calls deleteFile to clear a non-directory standing at its path. Most methods
 * print exceptions and report failure as null or false instead of throwing. writeFile and
 * createFile let an IOException from createFile reach the caller.
 */
package com.welvetor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {
    /**
     * Reads line by line and adds "\n" after every line, so "a\r\nb" becomes "a\nb\n" and an empty
     * reader gives "". Closing the BufferedReader also closes the reader passed in. An IOException
     * gives null.
     */
    public static String readAll(Reader reader) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(reader);
            StringBuilder sbReader = new StringBuilder();
            String strLine;
            while ((strLine = br.readLine()) != null) {
                sbReader.append((new StringBuilder(String.valueOf(strLine))).append("\n").toString());
            }

            return sbReader.toString();
        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            if(br != null) {
                try {
                    br.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String readFile(String filePath) {
        File file = new File(filePath);
        // A missing path or a directory gives null without opening anything.
        if (!file.exists() || !file.isFile())
            return null;
        FileReader fr = null;
        try {
            // FileReader decodes with the platform default charset.
            fr = new FileReader(file);
            String s = readAll(fr);
            return s;
        }catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }finally {
            if (fr != null) {
                try {
                    fr.close();
                }catch  (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static boolean deleteFile(File file) {
        // Null and a path that does not exist both count as deleted.
        if (file == null) {
            return true;
        }
        if (file.exists()) {
            File dest;
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    // Children are removed first so the directory is empty by the time it is
                    // deleted; their own results are not checked.
                    for (File f : files) {
                        deleteFile(f);
                    }
                }
                // The entry is renamed to its absolute path with the current milliseconds appended
                // and then deleted under that new name, whose result is returned.
                dest = new File(file.getAbsolutePath() + System.currentTimeMillis());
            } else {
                dest = new File(file.getAbsolutePath() + System.currentTimeMillis());
            }
            file.renameTo(dest);
            return dest.delete();
        }
        return true;
    }

    /**
     * An existing file is overwritten, not appended to; a write failure returns false after the
     * writer is closed.
     */
    public static boolean writeFile(String filePath, String content) throws IOException {
        File file = createFile(filePath);
        FileWriter fw = null;
        boolean boo;
        try {
            fw = new FileWriter(file);
            fw.write(content);
            boo = true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(fw);
        }
        return boo;
    }

    /**
     * Returns -1 for a missing path and a plain file's length for a file. For a directory it sums
     * the lengths of all files below it, so a directory holding a 100-byte file and a subfolder
     * with a 50-byte file gives 150. A directory that cannot be listed adds 0.
     */
    public static long getFolderSize(String _dir) {
        long size = 0;
        File dir = new File(_dir);
        if (!dir.exists()) {
            return -1;
        }
        if (dir.isDirectory()) {
            File[] fList = dir.listFiles();
            for (int i = 0; fList != null && i < fList.length; i++) {
                // 如果是文件夹则递归自身继续计算
                if (fList[i].isDirectory()) {
                    size += getFolderSize(fList[i].getAbsolutePath());
                }
                // 如果是文件则将文件大小加入统计
                else {
                    size += fList[i].length();
                }
            }
        } else if (dir.isFile()) {
            size = dir.length();
        }
        return size;
    }

    /**
     * Each call adds the content followed by "\n" at the end of the file. A failure in createFile
     * ends the call quietly. Other failures are only printed.
     */
    public static void appendFile(String filePath, String content) {
        File file = null;
        try {
            file = createFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (!file.isFile()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter fw = null;
        try {
            // The true flag opens the file for appending instead of truncating it.
            fw = new FileWriter(filePath, true);
            fw.write(content);
            fw.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 获取指定文件，如果文件不存在，则创建该文件
     * @param filePath
     * @return 创建文件
     * @throws IOException 文件不存在，创建失败时抛出
     *
     */
    public static File createFile(String filePath) throws IOException {
        // Parent directories are created only when the path does not exist yet.
        File file = new File(filePath);
        boolean exist = file.exists();
        if (!exist) {
            makeDir(file.getParent());
        }
        // An existing regular file is returned with its content intact. Otherwise any entry at the
        // path is deleted first, which for a directory succeeds only when it is empty, and an
        // empty file is created.
        if (!file.isFile()) {
            file.delete();
            file.createNewFile();
        }
        return file;
    }

    /**
     * The boolean from renameTo is dropped, so callers cannot tell whether the move happened.
     */
    public static void renameFile(String source, String dest) {
        File srcf = new File(source);
        File dst = new File(dest);
        srcf.renameTo(dst);
    }

    /**
     * 创建目录并返回创建后的目录文件，如果用创建文件时可以调用此函数。</br>
     * 此函数创建的目录因为用了 {@link File#mkdirs()} 函数所以会级联建立</br>
     * 如：sourcePath = "a/b/c" 那么这里创建的是一个包含多级的目录，</br>
     * "a" 添加到sd卡的根目录下，"b" 是"a"的子目录，"c"是"b"的子目录
     *
     * @param destPath 　创建的文件目录
     * @return 已创建好的目录对应的文件
     */
    public static File makeDir(String destPath) {
        // A regular file at the path is deleted so that mkdirs can put a directory there.
        File f = new File(destPath);
        if (f.exists() == true) { // 若文件已经存在
            if (f.isDirectory()) { // 判断是否为一个目录
                return f;
            } else { // 文件存在，但不是目录
                deleteFile(f);
            }
        }
        // The result of mkdirs is not checked, so the returned File may not exist.
        f.mkdirs();
        return f;
    }

    /**
     * @return false when the source could not be read or the destination written
     */
    public static boolean copyFile(String sourcePath, String destPath) {
        // Copies in 4096-byte chunks into a destination prepared by createFile. The
        // FileOutputStream truncates any earlier content. copied becomes true only after the whole
        // source has been read and written.
        File file = new File(sourcePath);
        InputStream inStream = null;
        OutputStream outStream = null;
        boolean copied = false;
        try {
            File destFile = createFile(destPath);
            inStream = new FileInputStream(file); // 读入原文件
            outStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[4096];
            int byteread = 0; // 读取的字节数
            while ((byteread = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, byteread);
            }
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return copied;
    }
}
