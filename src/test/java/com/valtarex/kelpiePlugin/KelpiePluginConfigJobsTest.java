/*
 * Packs the project's classes, minus the external host package, into one jar, then drives the
 * plug-in through ExampleHost.run one call at a time. Some tests check returned values, such as
 * wizard cards, per-field validation errors, and maps returned without reaching the appliance.
 * Others use stopsIn to name the class whose static initialiser halts a call, which shows how far
 * the call got. A separate test loads panel definitions and checks that their tables have enough
 * fields.
 */
package com.valtarex.kelpiePlugin;

import static org.junit.Assert.*;

import com.valtarex.dsview.external.nmmapi.host.ExampleHost;
import com.valtarex.kelpiePlugin.controllers.PanelDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through the example host: configuration pages, configuration calls, reboot and tool
 * setup. What asks the appliance stops where the ASMP (tool setup: ADSAP2) session pools load: the names of
 * their settings' system properties are blank hidden strings (README).
 */
public class KelpiePluginConfigJobsTest
{
    /**
     * The class that most stopsIn checks expect to name.
     */
    private static final String ASMP_POOL = "com.valtarex.protocols.asmp.AsmpConnectionPool";
    /**
     * Text form of the unit map passed as the unit and target to most calls; its AvctAddress is
     * loopback.
     */
    private static final String UNIT = "{AvctClassification=avctUnit, AvctCategory=[avctCategoryAppliance], AvctOid=1, AvctAddress=127.0.0.1, "
        + "AvctType=kelpie1Appliance, AvctName=k1}";

    private static final File CLASSES = new File("target/classes");
    /**
     * Built once by packagePlugin and handed to every call.
     */
    private static final File JAR = new File("target/test-kelpiePlugin-libs.jar");

    /** The plug-in's jar with the project's libraries, so that each run loads its own (the pools fail in each). */
    @BeforeClass
    public static void packagePlugin() throws Exception
    {
        // Each regular file under target/classes/com/valtarex becomes an entry named by its path
        // relative to target/classes, with separators turned into '/', the separator jar entry
        // names use; a Windows path com\valtarex\X.class becomes com/valtarex/X.class.
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(JAR));
             Stream<Path> files = Files.walk(new File(CLASSES, "com/valtarex").toPath())) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String szName = CLASSES.toPath().relativize(p).toString().replace(File.separatorChar, '/');
                // Keeps the host's own package out of the jar, so the jar holds only the plug-in
                // and library classes.
                if (!szName.startsWith("com/valtarex/dsview/external/")) {
                    jos.putNextEntry(new JarEntry(szName));
                    jos.write(Files.readAllBytes(p));
                }
            }
        }
    }

    /**
     * Runs a single named call on the packaged jar and returns whatever the host gives back.
     */
    private static Object call(String szCall, String... values) throws Exception
    {
        return ExampleHost.run(JAR.getPath(), szCall, values);
    }

    /** The class whose initialisation stops a call: the first call fails in it, later ones find it unusable. */
    private static String stopsIn(String szCall, String... values) throws Exception
    {
        // The call is expected to throw. If it returns, fail raises an AssertionError, which is
        // not a LinkageError and so propagates; the return after it exists only to satisfy the
        // compiler.
        try {
            call(szCall, values);
            fail(szCall + " " + values[0]);
            return null;
        } catch (LinkageError e) {
            // The first failure is an ExceptionInInitializerError whose cause must carry the
            // message "key can't be empty"; the class is then taken from the first stack frame of
            // a static initialiser.
            Throwable t = e instanceof ExceptionInInitializerError ? e.getCause() : null;
            if (t == null)
                return e.getMessage().replace("Could not initialize class ", "");
            assertEquals("key can't be empty", t.getMessage());
            return Stream.of(t.getStackTrace()).filter(f -> f.getMethodName().equals("<clinit>")).findFirst().get().getClassName();
        }
    }

    private static Map page(String szController, String szPage) throws Exception
    {
        return (Map) call("page", szController, szPage);
    }

    @Test
    public void configurationPages() throws Exception
    {
        // The wizard form is closed with a name or left blank: "k1}}" must lead to the success
        // card and "}}" to the failed card.
        String szWizard = "{deck=kelpieWizard, cards=[secondProperties, success, failed], action=executeNextOnSecondProperties, deckForm={namePrompt=";
        assertEquals("success", page("KelpiePluginWizardController", szWizard + "k1}}").get("card"));
        assertEquals("failed", page("KelpiePluginWizardController", szWizard + "}}").get("card"));
        // bad fields are refused before the appliance is asked
        Map errors = (Map) page("controllers.NTPSettingsController", "{deck=NTPSettings, cards=[NTPSettings], unit=" + UNIT + ", target=" + UNIT
            + ", action=executeSave, form={ntpEnabled=true, ntpServer1=, ntpServer2=, ntpUpdateEnabled=true, ntpUpdateInterval=100}}").get("errors");
        // A blank first server and an interval of 100 are each reported on their own field.
        assertEquals("At least one NTP server is required.", errors.get("ntpServer1"));
        assertEquals("The update interval is out of range.", errors.get("ntpUpdateInterval"));
        errors = (Map) page("controllers.NTPSettingsController", "{deck=NTPSettings, cards=[NTPSettings], unit=" + UNIT + ", target=" + UNIT
            + ", action=executeSave, form={ntpEnabled=true, ntpServer1=127.0.0.1, ntpServer2=, ntpUpdateEnabled=true, ntpUpdateInterval=ten}}").get("errors");
        // Once a server is given, only the interval error is left; the text "ten" is refused like
        // an out-of-range number.
        assertEquals(Collections.singletonMap("ntpUpdateInterval", "The update interval is out of range."), errors);
        errors = (Map) page("controllers.AuditDestinationsController", "{deck=auditDestinations, cards=[auditDestinations], unit=" + UNIT + ", target=" + UNIT
            + ", action=executeSave, form={trapDest1=127.0.0.1, trapDest2=127.0.0.256}}").get("errors");
        // Only the octet 256 is invalid, so trapDest1 passes and the map has exactly one entry.
        assertEquals(Collections.singletonMap("trapDest2", "Audit destination 2 is not a valid IP address."), errors);
        String szUser = "{deck=localUserSettings, cards=[localUserSettings], unit=" + UNIT + ", target=" + UNIT
            + ", resources=[bob|1|user|5], action=executeSave, deckForm={userName=bob, accessLevel=user, preemptionLevel=1, password=";
        // The same form with the weak password "kelpie1" is refused here, while "Kelpie-1.x" below
        // passes validation and reaches the pool.
        errors = (Map) page("controllers.LocalUserSettingsController", szUser + "kelpie1}}").get("errors");
        assertEquals(Collections.singletonMap("password", "The password is not strong enough."), errors);
        // a good form goes on to the appliance, as does every page's display
        assertEquals(ASMP_POOL, stopsIn("page", "controllers.LocalUserSettingsController", szUser + "Kelpie-1.x}}"));
        // the user settings page reads each value on its own and shows a blank one where a read fails
        Map shown = page("controllers.LocalUserSettingsController", "{deck=localUserSettings, cards=[localUserSettings], unit=" + UNIT
            + ", target=" + UNIT + ", resources=[bob|1|user|5]}");
        Map form = (Map) shown.get("form");
        assertEquals("", form.get("userName"));
        assertEquals("", form.get("accessLevel"));
        assertEquals("user", ((Map) ((Map) shown.get("options")).get("accessLevel")).get("user")); // the choices are shown
        // the back action steps back, not on to the next card
        assertEquals("addUserWizardParams", page("controllers.AddLocalUserWizardController", "{deck=addUserWizard, cards=[addUserWizardParams, "
            + "addUserWizardAccess], unit=" + UNIT + ", target=" + UNIT + ", action=executeBack}").get("card"));
        // a list of digits is posted as text, as is the resource index of each page below
        assertEquals(ASMP_POOL, stopsIn("page", "controllers.RipsController", "{deck=rips, cards=[rips], unit=" + UNIT + ", target=" + UNIT
            + ", action=executeSetUSBspeedFull, form={ripsList=[3, 5]}}"));
        // Each row gives a controller name prefix, a deck, and a card; with resources=[3], each
        // page's display must reach the pool.
        String[][] pages = { { "AccessVM", "accessVM", "accessVM" }, { "AddLocalUserWizard", "addUserWizard", "addUserWizardAccess" },
            { "AuditDestinations", "auditDestinations", "auditDestinations" }, { "NTPSettings", "NTPSettings", "NTPSettings" },
            { "NetworkSettings", "networkSettings", "networkSettings" }, { "LocalUsers", "localUsers", "localUsers" },
            { "Rips", "rips", "rips" },
            { "SessionSettings", "activeSessionSettings", "activeSessionSettings" }, { "SettingsKVM", "settingsKVM", "settingsKVM" },
            { "SettingsVM", "settingsVM", "settingsVM" }, { "Versions", "versionInfo", "versionInfo" }, { "RipOverview", "ripOverview", "ripOverview" } };
        // The controller prefix is the assertion message, so a failure names the row.
        for (String[] p : pages)
            assertEquals(p[0], ASMP_POOL, stopsIn("page", "controllers." + p[0] + "Controller", "{deck=" + p[1] + ", cards=[" + p[2] + "], unit=" + UNIT
                + ", target=" + UNIT + ", resources=[3]}"));
    }

    /** Each page's panel definition loads, and its tables have the columns its controller reads. */
    @Test
    public void panelsHoldTheColumnsTheControllersRead()
    {
        // Each row gives a panel, a table bean, and the fewest fields that table may have; the
        // check is >=, so extra columns pass.
        String[][] tables = { { "accessVM", "vmRipList", "7" }, { "rips", "ripsList", "14" }, { "localUsers", "localUsersList", "4" },
            { "versionInfo", "versionsList", "2" }, { "ripOverview", "ripsList", "1" }, { "addUserWizard", "localUsersList", "3" } };
        for (String[] t : tables) {
            // The panel is loaded before its definition is looked up.
            PanelDefinition.loadXmlPanel(t[0]);
            PanelDefinition bean = (PanelDefinition) PanelDefinition.getPanelDefinition(t[0]).getBeans().get(t[1]);
            assertTrue(t[0], bean.getFields().size() >= Integer.parseInt(t[2]));
        }
        // Panels without a listed table only need at least one field.
        for (String szPanel : new String[] { "addUserWizardParams", "activeSessionSettings", "settingsKVM", "settingsVM" }) {
            PanelDefinition.loadXmlPanel(szPanel);
            assertFalse(szPanel, PanelDefinition.getPanelDefinition(szPanel).getFields().isEmpty());
        }
    }

    @Test
    public void configurationCalls() throws Exception
    {
        assertEquals(ASMP_POOL, stopsIn("pushNames", UNIT, "{avctRoot|3,avctKvm,R1=srv1}"));
        // A connection element is answered with an empty map without reaching the pool, unlike a
        // unit.
        assertEquals(Collections.emptyMap(), call("pushNames", "{AvctClassification=avctConnection}", "{}"));
        assertEquals(ASMP_POOL, stopsIn("enroll", UNIT, "{avctSecureMode=true}"));
        assertEquals(ASMP_POOL, stopsIn("deenroll", UNIT));
        assertEquals(ASMP_POOL, stopsIn("pullFile", UNIT, "{}", "{AvctFileCategory=avctConfig}"));
        assertEquals(ASMP_POOL, stopsIn("pushFile", UNIT, "{}", "{AvctFileCategory=avctUserConfig}"));
        assertEquals(ASMP_POOL, stopsIn("pushFile", UNIT, "{}", "{AvctFileCategory=avctFirmware}"));
        // Only AvctVersions and AvctRebootRequired reach the appliance; any other key is answered
        // locally with a map that holds only the classification.
        assertEquals(ASMP_POOL, stopsIn("getData", UNIT, "{}", "[AvctVersions]"));
        assertEquals(ASMP_POOL, stopsIn("getData", UNIT, "{}", "[AvctRebootRequired]"));
        assertEquals(Collections.singletonMap("AvctClassification", "avctData"), call("getData", UNIT, "{}", "[AvctOther]"));
        // Migration returns true without asking the appliance.
        assertEquals(Boolean.TRUE, call("migrate", UNIT, "{}"));
    }

    @Test
    public void reboot() throws Exception
    {
        // Reboot is supported for the unit, and both operation entry points reach the pool for it,
        // while avctResync with status returns an empty map.
        assertEquals(Boolean.TRUE, call("isOperationSupportedByElement", "avctReboot", UNIT));
        assertEquals(ASMP_POOL, stopsIn("performOperation", UNIT, "{}", "avctReboot"));
        assertEquals(ASMP_POOL, stopsIn("performOperationWithStatus", UNIT, "{}", "{}", "avctReboot"));
        assertEquals(Collections.emptyMap(), call("performOperationWithStatus", UNIT, "{}", "{}", "avctResync"));
    }

    @Test
    public void toolSetup() throws Exception
    {
        // A target with one KVM connection whose A end is the unit.
        String szTarget = "{AvctOid=2, AvctName=t1, AvctAConnections=[{AvctOid=3, AvctType=avctKvm, AvctIdentifier=R1, AvctAEnd=" + UNIT + "}]}";
        // Pre-authorised KVM setup stops in the ADSAP2 pool, HTML5 viewer setup stops in the ASMP
        // pool, and a tool list request returns an empty map.
        assertEquals("com.valtarex.protocols.adsap2.Adsap2ConnectionPool", stopsIn("performToolSetup", UNIT, szTarget,
            "{AvctClassification=avctToolSetup, avctToolSetup=avctToolSetupPreAuth, avctToolSessionType=avctKvm, avctToolSetupUser=u1, "
            + "avctToolSessionMode=avctShare, avctToolSetupRights=avctRightUser, avctToolSetupPreemption=1}"));
        assertEquals(ASMP_POOL, stopsIn("performToolSetup", UNIT, szTarget, "{AvctClassification=avctToolSetup, avctToolSetup=HTML5KVMViewer}"));
        assertEquals(Collections.emptyMap(), call("performToolSetup", UNIT, szTarget, "{AvctClassification=avctToolList}"));
    }
}
