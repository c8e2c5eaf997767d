/*
 * ResourceBundle that merges every message_*.properties file found on the classpath. On first use
 * it scans for matching resources, where the message.location property can replace the pattern,
 * and turns each path into a bundle base name. Lookups then try each base in turn for the current
 * view's locale. The set of base names is built once and is shared by handleGetObject and getKeys.
 */
package com.evlanor.fw.runtime.base;

import com.evlanor.fw.admin.tmpl.GenHelper;
import com.evlanor.fw.runtime.util.UTF8Control;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.context.FacesContext;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class MultiplePropertiesResourceBundle extends ResourceBundle {


    private Set<String> baseNames;

    @Override
    public Object handleGetObject(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        findBaseNames();

        // Bases are tried in HashSet order, so if several bundles define the same key, which one
        // wins is not fixed. A bundle or key that is missing is skipped, and null is returned when
        // no bundle has the key.
        for (String base : baseNames) {
            String v;
            try {
                v = ResourceBundle.getBundle(base, getLocale(), MultiplePropertiesResourceBundle.UTF8_CONTROL ).getString(key);
                if (v == null) {
                    continue;
                }
                return v;
            }catch(Exception e) {}
        }
        return null;
    }
    @Override
    public Locale getLocale() {
        // Uses the view's locale while a FacesContext exists; otherwise it uses the bundle's own
        // locale.
        FacesContext context = FacesContext.getCurrentInstance();
        if( context != null )
            return FacesContext.getCurrentInstance().getViewRoot().getLocale();
        else return super.getLocale();
    }

    @Override
    public Enumeration<String> getKeys() {
        // the keys of every merged bundle
        Set<String> keys = new HashSet<String>();
        for (String base : findBaseNames()) {
            try {
                keys.addAll(ResourceBundle.getBundle(base, getLocale(), MultiplePropertiesResourceBundle.UTF8_CONTROL).keySet());
            } catch (Exception e) {}
        }
        return Collections.enumeration(keys);
    }
    public static final Control UTF8_CONTROL = new UTF8Control();


    private void addBaseName( String path, String kubun ) {
        // Keeps the part after the marker and its separator, cuts at the last underscore, and
        // turns slashes into dots. For example ".../classes/com/x/message_ko.properties" becomes
        // "com/x/message_ko.properties", then "com/x/message", then "com.x.message".
        int pos = path.indexOf(kubun);
        path= path.substring(pos+kubun.length() + 1);
        pos = path.lastIndexOf("_");
        path = path.substring(0, pos);
        path = path.replaceAll("\\\\", ".");
        path = path.replaceAll("/", ".");
        baseNames.add(path);
    }
    private synchronized Set<String> findBaseNames() {
        // After the first call the cached set is returned. If the scan throws, the error is
        // printed and the partly filled set is kept for good.
        if (baseNames != null) {
            return baseNames;
        }
        baseNames = new HashSet<String>();
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] res = resolver.getResources(GenHelper.getInstance().getProp("message.location", "classpath:**/message_*.properties"));
            for( Resource r : res ){
                try {
                    // Resources on the file system resolve to a File path and use the "classes"
                    // marker. Entries inside a jar throw FileNotFoundException here, so the URL
                    // path is used instead with the ".jar!" marker.
                    String path = r.getFile().getPath();
                    addBaseName(path, "classes");
                } catch (FileNotFoundException e) {
                    String path = r.getURL().getFile();
                    addBaseName(path, ".jar!");
                }
            }
        }catch( Exception e ) {
            e.printStackTrace();
        }
        return baseNames;
    }
}
