// Stand-in for the management host program: an example host that does the host's part for the Kelpie plug-in.
package com.valtarex.dsview.external.nmmapi.host;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.dsview.external.nmmapi.controller.WizardController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Loads the plug-in from its packaged jar, builds its DSViewInterface (resource strings from the plug-in's
 * properties file, RSA key pairs, an entity repository in memory, event listeners), calls setup and start, makes the
 * one call its command line names with the values given there, prints the result and stops the plug-in.
 * <p>
 * Usage: ExampleHost plugin.jar call [value ...], a value being {key=value, ...}, [a, b, ...], a number (a Long;
 * 5i an Integer), true or false (a Boolean) or text ("..." keeps digits text);
 * the call "setup" makes setup with the given map instead of the host's own; the call "page" shows a configuration
 * page: "page controllerClass {deck=, cards=[], unit={}, target={}, resources=[], deckForm={}, form={}, action=}".
 */
public class ExampleHost implements DSViewInterface, UtilityService, RepositoryService
{
    public static final String ADDON_CLASS = "com.valtarex.kelpiePlugin.KelpiePlugAddOn";
    public static final String RESOURCES = "com/valtarex/kelpiePlugin/properties/nmmResources.properties";

    private Properties m_resources = new Properties();
    private Map m_repository = new HashMap();
    private Map m_listeners = new LinkedHashMap();
    private KeyStore.PrivateKeyEntry m_systemKey;

    public static void main(String[] args) throws Exception
    {
        String[] values = new String[args.length - 2];
        System.arraycopy(args, 2, values, 0, values.length);
        System.out.println(run(args[0], args[1], values));
    }

    /** Runs the plug-in in szJar through one call and returns its result (Boolean.TRUE for a void call). */
    public static Object run(String szJar, String szCall, String[] values) throws Exception
    {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        try (PluginLoader loader = new PluginLoader(new File(szJar).toURI().toURL(), ExampleHost.class.getClassLoader())) {
            thread.setContextClassLoader(loader);
            ExampleHost host = new ExampleHost(loader);
            List args = new ArrayList();
            for (int i = 0; i < values.length; i++) {
                args.add(host.store(parse(values[i])));
            }
            NmmAddOnInterface addOn = (NmmAddOnInterface) loader.loadClass(ADDON_CLASS).getDeclaredConstructor().newInstance();
            if (szCall.equals("setup")) {
                addOn.setup((Map) args.get(0));
                return Boolean.TRUE;
            }
            Map setupMap = new HashMap();
            setupMap.put("dsviewInterface", host);
            addOn.setup(setupMap);
            addOn.getNmmManagementInterface().start();
            try {
                if (szCall.equals("page"))
                    return showPage(loader, (String) args.get(0), (Map) args.get(1));
                Object[] targets = { addOn.getNmmManagementInterface(), addOn.getFaultManagementInterface(), addOn.getConfigManagementInterface(),
                    addOn.getOperationInterface(), addOn.getToolInterface() };
                for (int t = 0; t < targets.length; t++) {
                    Method m = findMethod(targets[t].getClass(), szCall, args);
                    if (m != null) {
                        Object result = m.invoke(targets[t], args.toArray());
                        return m.getReturnType() == void.class ? Boolean.TRUE : result;
                    }
                }
                throw new NoSuchMethodException(szCall + " with " + args.size() + " values");
            } catch (InvocationTargetException ite) {
                if (ite.getCause() instanceof Error)
                    throw (Error) ite.getCause();
                throw (Exception) ite.getCause();
            } finally {
                addOn.getNmmManagementInterface().stop();
            }
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * The host's part of a configuration page: the plug-in's controller szClass (below com.valtarex.kelpiePlugin)
     * for the deck and entities of page; without an "action" the page is shown (initialize, populateCard), with one
     * the user's values ("form", "deckForm") are posted and the action (an execute method) runs. Returns the card shown,
     * its form's values and options, and the errors.
     */
    private static Map showPage(ClassLoader loader, String szClass, Map page) throws Exception
    {
        ControllerData cd = new ControllerData((String) page.get("deck"), (List) page.get("cards"), (Map) page.get("unit"),
            (Map) page.get("target"), page.get("resources") == null ? new ArrayList() : texts((List) page.get("resources")));
        WizardController controller = (WizardController) loader.loadClass("com.valtarex.kelpiePlugin." + szClass).getDeclaredConstructor().newInstance();
        controller.setControllerData(cd);
        String szAction = (String) page.get("action");
        if (szAction == null) {
            controller.initialize();
            controller.populateCard();
        } else {
            fill(cd.getDeckForm(), (Map) page.get("deckForm"));
            fill(cd.getCardForm(), (Map) page.get("form"));
            cd.setStepBack(szAction.equals("executeBack"));
            controller.getClass().getMethod(szAction).invoke(controller);
        }
        Map shown = new LinkedHashMap();
        shown.put("card", cd.getCardId());
        Map values = new LinkedHashMap();
        for (Object o : cd.getCardForm().getPropertyNames()) {
            String szProperty = (String) o;
            List list = cd.getCardForm().getPropertyValues(szProperty);
            values.put(szProperty, list != null ? (Object) list : cd.getCardForm().getPropertyValue(szProperty));
        }
        shown.put("form", values);
        shown.put("options", cd.getCardForm().getOptions());
        shown.put("errors", cd.getErrors());
        return shown;
    }

    private static void fill(FormData fd, Map values)
    {
        if (values != null)
            for (Object o : values.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getValue() instanceof List)
                    fd.setPropertyValues((String) e.getKey(), texts((List) e.getValue()));
                else
                    fd.setPropertyValue((String) e.getKey(), String.valueOf(e.getValue()));
            }
    }

    /** A form's values are text, as a browser posts them: list items too. */
    private static List texts(List values)
    {
        List texts = new ArrayList();
        for (Object o : values)
            texts.add(String.valueOf(o));
        return texts;
    }

    public ExampleHost(ClassLoader loader) throws java.io.IOException
    {
        try (InputStream is = loader.getResourceAsStream(RESOURCES)) {
            if (is != null)
                m_resources.load(is);
        }
    }

    public UtilityService getUtilityService() { return this; }
    public RepositoryService getRepositoryService() { return this; }

    public String getResource(String szKey) throws DSViewException
    {
        if (m_resources.isEmpty())
            throw new DSViewException("No resources: " + RESOURCES);
        return m_resources.getProperty(szKey);
    }

    public KeyPair generateKeyPair()
    {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            return kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This host is one server that manages every unit: one RSA key with its self-signed certificate, made once. */
    public synchronized KeyStore.PrivateKeyEntry getSystemKeyEntry(long unitOid) throws DSViewException
    {
        if (m_systemKey == null) {
            try {
                KeyPair kp = generateKeyPair();
                X500Name name = new X500Name("CN=ExampleHost");
                Date from = new Date();
                X509CertInfo info = new X509CertInfo();
                info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
                info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(new BigInteger(63, new SecureRandom())));
                info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
                info.set(X509CertInfo.SUBJECT, name);
                info.set(X509CertInfo.ISSUER, name);
                info.set(X509CertInfo.VALIDITY, new CertificateValidity(from, new Date(from.getTime() + 365L * 86400000L)));
                info.set(X509CertInfo.KEY, new CertificateX509Key(kp.getPublic()));
                X509CertImpl cert = new X509CertImpl(info);
                cert.sign(kp.getPrivate(), "SHA256withRSA");
                m_systemKey = new KeyStore.PrivateKeyEntry(kp.getPrivate(), new X509Certificate[] { cert });
            } catch (Exception e) {
                throw new DSViewException("No system certificate", e);
            }
        }
        return m_systemKey;
    }

    public void registerListener(String szEvent, String szUnitType, Consumer<Map> listener) throws DSViewException
    {
        if (szEvent == null || szEvent.length() == 0)
            throw new DSViewException("No event named");
        m_listeners.put(listener, szEvent + "/" + szUnitType);
    }

    public void unregisterListener(Consumer<Map> listener) { m_listeners.remove(listener); }

    public Map getEntity(long oid) { return (Map) m_repository.get(Long.valueOf(oid)); }

    /** Keeps each entity map (one with "AvctOid") given on the command line in the repository. */
    private Object store(Object value)
    {
        if (value instanceof Map && ((Map) value).get("AvctOid") instanceof Long)
            m_repository.put(((Map) value).get("AvctOid"), value);
        return value;
    }

    private static Method findMethod(Class c, String szName, List args)
    {
        Method[] methods = c.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            boolean bMatch = methods[i].getName().equals(szName) && types.length == args.size();
            for (int j = 0; bMatch && j < types.length; j++)
                bMatch = args.get(j) == null || types[j].isInstance(args.get(j));
            if (bMatch)
                return methods[i];
        }
        return null;
    }

    /** A value of the command line: {k=v, ...} a map, [a, ...] a list, digits a Long (with i an Integer), true or false a Boolean, anything
     *  else text ("..." too). */
    public static Object parse(String sz)
    {
        int[] pos = { 0 };
        return parse(sz.trim(), pos, "");
    }

    private static Object parse(String sz, int[] pos, String szEnd)
    {
        while (pos[0] < sz.length() && sz.charAt(pos[0]) == ' ')
            pos[0]++;
        char c = pos[0] < sz.length() ? sz.charAt(pos[0]) : 0;
        if (c == '{' || c == '[') {
            pos[0]++;
            Map map = new LinkedHashMap();
            List list = new ArrayList();
            while (pos[0] < sz.length() && sz.charAt(pos[0]) != (c == '{' ? '}' : ']')) {
                if (c == '{') {
                    int eq = sz.indexOf('=', pos[0]);
                    String szKey = sz.substring(pos[0], eq).trim();
                    pos[0] = eq + 1;
                    map.put(szKey, parse(sz, pos, ",}"));
                } else {
                    list.add(parse(sz, pos, ",]"));
                }
                if (sz.charAt(pos[0]) == ',')
                    pos[0]++;
            }
            pos[0]++;
            return c == '{' ? (Object) map : list;
        }
        int start = pos[0];
        while (pos[0] < sz.length() && szEnd.indexOf(sz.charAt(pos[0])) < 0)
            pos[0]++;
        String szToken = sz.substring(start, pos[0]).trim();
        if (szToken.length() > 1 && szToken.startsWith("\"") && szToken.endsWith("\""))
            return szToken.substring(1, szToken.length() - 1);
        if (szToken.matches("-?[0-9]+i"))
            return Integer.valueOf(szToken.substring(0, szToken.length() - 1));
        if (szToken.equals("true") || szToken.equals("false"))
            return Boolean.valueOf(szToken);
        return szToken.matches("-?[0-9]+") ? (Object) Long.valueOf(szToken) : szToken;
    }

    /** Loads the plug-in's classes and resources, its own package and the project's libraries it ships, from its jar
     *  first (each plug-in has its own copies); the host API, and what the jar lacks, come from the host. */
    static class PluginLoader extends URLClassLoader
    {
        private static final String PROJECT = "com/valtarex/";
        private static final String HOST_API = "com/valtarex/dsview/external/nmmapi/";

        PluginLoader(URL jar, ClassLoader parent) { super(new URL[] { jar }, parent); }

        protected Class loadClass(String szName, boolean bResolve) throws ClassNotFoundException
        {
            synchronized (getClassLoadingLock(szName)) {
                Class c = findLoadedClass(szName);
                if (c == null && isPlugins(szName.replace('.', '/'))) {
                    try {
                        c = findClass(szName);
                    } catch (ClassNotFoundException e) {
                        // not in the jar: the host's
                    }
                }
                return c != null ? c : super.loadClass(szName, bResolve);
            }
        }

        public URL getResource(String szName)
        {
            URL url = isPlugins(szName) ? findResource(szName) : null;
            return url != null ? url : super.getResource(szName);
        }

        private static boolean isPlugins(String szPath)
        {
            return szPath.startsWith(PROJECT) && !szPath.startsWith(HOST_API);
        }
    }
}
