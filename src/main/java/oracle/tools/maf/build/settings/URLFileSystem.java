/*
 * Turns file URLs into java.io.File objects through toURI and back, offering a parent lookup,
 * directory listings with an optional name filter, and name extraction from a URL path. ScanHelper
 * lists XLIFF siblings with getParent and list, and strips names with getName and getFileName.
 * Nothing is cached and no state is kept.
 */
package oracle.tools.maf.build.settings;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class URLFileSystem
{
    
    public URLFileSystem() {

    }
    
    public static URL getParent(URL url) throws Exception {
        File file = new File(url.toURI());
        File parentFile = file.getParentFile();
        // Returns null when there is no parent, as for a filesystem root.
        if (null == parentFile || file.equals(parentFile)) {
            return null;
        }
        return parentFile.getAbsoluteFile().toURI().toURL();
    }
    
     public static URL[] list(URL url, ScanHelper.URLFilenameFilter  filter) throws Exception {
        if (filter == null) {
            return list(url);
        }
        // The filter receives the listed folder's URL and each bare entry name. Null is returned
        // when the URL is not a readable directory, and entries keep File.list order, which is
        // unspecified.
        File file = new File(url.toURI());
        
        String[] names = file.list();
        if (names == null) {
            return null;
        } else {
            List<URL> results = new ArrayList<URL>(names.length);
            for (String filename : names) {
                if (filter.accept(url, filename)) {
                    File child = new File(file, filename);
                    results.add(child.toURI().toURL());
                }
            }
            return results.toArray(new URL[results.size()]);
        }
    }
    
    public static URL[] list(URL url) throws Exception {
        File file = new File(url.toURI());
        File[] list = file.listFiles();
        if (list == null) {
            return null;
        }
        
        URL[] urlList = new URL[list.length];
        for (int i = list.length - 1; i >= 0; --i) {
            urlList[i] = list[i].toURI().toURL();
        }
        return urlList;
    }
    
    public static String getName(URL url) {
        String fileName = URLFileSystem.getFileName(url);
        int lastDot = fileName.lastIndexOf('.');

        // lastDot > 0 keeps a name that only starts with a dot whole, so ".project" stays
        // ".project" while "a.b.xlf" gives "a.b".
        return (lastDot > 0) ? fileName.substring(0, lastDot)  : fileName;
    }
    
    /**
     * @return given "/foo/bar.txt", returns "bar.txt".
      */
    public static String getFileName(URL url) {
        if (url == null) {
            return "";
        } else {
            String path = url.getPath();
            
            if(path == null || path.length() == 0) {
                return "";      
            } if(path.equals("/")) {
                return "/"; 
            } else {
                int lastSep = path.lastIndexOf('/');
                // To support trailing slash in the path.
                if(lastSep == path.length() - 1) {
                    int previousSep = path.lastIndexOf('/', lastSep - 1);
                    return path.substring(previousSep + 1, lastSep);
                }
                return path.substring(lastSep + 1);
            }
        }
    }

}
