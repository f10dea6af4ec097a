/*
 * Streams each entry of an archive into targetDir, creating directories and replacing files
 * already there. Any file entry that would resolve outside targetDir stops the whole extraction
 * with a ZipException. After each file, progress goes to Lua's unzipObb as "progress|<percent>";
 * the total is the sum of uncompressed sizes that getZipFileSize reads from the archive's
 * directory.
 */
package kr.raldaria.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil{
    /**
     *
     * @param zipFilePath		需要解压obb文件的路径
     * @param targetDir			解压到的路径
     * @throws IOException
     */
    public static void unzip(String zipFilePath, String targetDir)throws IOException{
        // Serves as both the read chunk size and the output buffer size.
        int BUFFER = 4096;
        String strEntry;
        BufferedOutputStream dest = null;
        FileInputStream fis = new FileInputStream(zipFilePath);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry entry;
        // Both totalSize and processedSize count uncompressed bytes, so they compare directly. For
        // example, a total of 200000 bytes with 50000 written gives 25 percent.
        long totalSize = getZipFileSize(new File(zipFilePath));
        long processedSize = 0;
        int lastPercent = 0;
        try {
            // getNextEntry moves to the next entry's data; read then returns -1 at the end of that
            // entry, not at the end of the archive.
            while ((entry = zis.getNextEntry()) != null) {
                int count;

                byte[] data = new byte[BUFFER];
                strEntry = entry.getName();

                File entryFile = new File(targetDir, strEntry);
                // Directory entries are created if missing and produce no output stream.
                if (entry.isDirectory()){
                    if(!entryFile.exists()){
                        entryFile.mkdirs();
                    }
                    continue;
                }
                //可以解决目录穿越漏洞
                File entryDir = new File(entryFile.getParent());
                // Example: with targetDir /data/x/auc, the entry ../a.bin resolves to
                // /data/x/a.bin, which fails the test. Adding the separator also rejects a sibling
                // such as /data/x/auc2.
                String canonicalPath = entryFile.getCanonicalPath();
                String canonicalTargetDir = new File(targetDir).getCanonicalPath();
                if(!canonicalPath.startsWith(canonicalTargetDir + File.separator)) {
                    throw new ZipException("Entry is outside of the target dir: " + targetDir);
                }
                if (!entryDir.exists()) {
                    entryDir.mkdirs();
                }
                if(!entryFile.exists()){
                    entryFile.createNewFile();  //根据Zip中存储的自录来创建文件夹和文件名
                }else{
                    // A file that already exists is deleted and created again, so its contents
                    // come only from this archive.
                    entryFile.delete();
                    entryFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(entryFile);  //以文件夹和文件名打开解压文件的输出流
                dest = new BufferedOutputStream(fos, BUFFER);
                try {
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {  //把zip压缩包里的数据写入到fos文件输出流中
                        processedSize += count;
                        dest.write(data, 0, count);
                    }
                    // Reported only after a whole file is written, and only when the whole percent
                    // rose. Lua therefore sees rising values, and 0 is never sent.
                    int percent = (int) (processedSize * 100 / totalSize);
                    if(percent>lastPercent) {
                        lastPercent = percent;
                        ObbUtil.javaCallLuaFunc("unzipObb", "progress|"+percent);
                    }
                    dest.flush();
                } finally {
                    // Each file stream is closed per entry; the archive stream is closed in the
                    // outer finally, even when an entry fails.
                    dest.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Sums getSize over the archive's directory without extracting anything. An IOException is
     * logged and the sum so far is returned, which is 0 if opening failed.
     */
    public static long getZipFileSize(File file){
        long size = 0;
        //建立对zip文件的读取流
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            Enumeration<? extends ZipEntry> enu = zip.entries();
            while (enu.hasMoreElements()){
                ZipEntry zipElement = enu.nextElement();
                long currentEntrySize = zipElement.getSize();
                size += currentEntrySize;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The archive is closed whether or not reading succeeded.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

}
