package com.xk72.charles;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ConfigurationImportExport;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.LicenceChecker;
import com.xk72.charles.model.FileStore;
import com.xk72.charles.model.Session;
import com.xk72.charles.publish.PublishTool;
import com.xk72.charles.repeat.AdvancedRepeatTool;
import com.xk72.charles.repeat.RepeatTool;
import com.xk72.charles.ssl.SSLManager;
import com.xk72.charles.tools.AutoSaveTool;
import com.xk72.charles.tools.MapLocalTool;
import com.xk72.charles.tools.MapTool;
import com.xk72.charles.tools.MirrorTool;
import com.xk72.charles.tools.NoCachingTool;
import com.xk72.charles.tools.RefererEnhancementTool;
import com.xk72.charles.tools.WhitelistTool;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.rewrite.RewriteTool;
import com.xk72.charles.validator.ValidatorTool;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's context: the configuration and the files kept beside it, the proxy manager, the
 * file manager, the SSL certificates and the tools. There is one per program, reached through
 * getInstance(). Without a window, messages go to the console; the desktop program's AppContext
 * shows them as dialogs.
 */
public class CharlesContext implements ExitGate {

    private static final Logger logger = Logger.getLogger("com.xk72.charles.CharlesContext");

    /**
     * Returned by getVersionName.
     */
    private static final String VERSION_NAME = "1.0";
    /**
     * An unlicensed copy runs for 30 minutes.
     */
    private static final long UNLICENSED_RUN_MILLIS = 30L * 60L * 1000L;
    private static final String DEFAULT_PROFILE = "default";
    private static final String PROFILE_SUFFIX = ".profile";

    /**
     * Set by every constructor call, so the last context made is the one getInstance returns.
     */
    private static CharlesContext instance;

    private final ResourceBundle bundle = ResourceBundle.getBundle("charles");
    private CharlesConfiguration configuration;
    /**
     * Null for a test context, whose configuration is never saved.
     */
    private File configFile;
    private File profilesDirectory;
    private FileStore fileStore;
    private SSLManager sslManager;
    private ProxyManager proxyManager;
    private FileManager fileManager;
    private final List<CharlesTool> proxyTools = new ArrayList<CharlesTool>();
    private final List<CharlesTool> userTools = new ArrayList<CharlesTool>();

    public CharlesContext() {
        instance = this;
    }

    public static CharlesContext getInstance() {
        return instance;
    }

    /**
     * A context with the default configuration, which it never saves, for opening a window on its
     * own.
     */
    public static CharlesContext testInstance() {
        // When a context already exists, that context is returned unchanged, whether or not it was
        // made for testing.
        if (instance == null) {
            CharlesContext context = new CharlesContext();
            // The configuration must be set before setUp, because registerTool adds listeners to
            // it. configFile stays null, so saveConfig never writes.
            context.configuration = new CharlesConfiguration();
            // The stored files, certificates and profiles go under proxy-test in the temporary
            // directory.
            context.setUp(new File(System.getProperty("java.io.tmpdir"), "proxy-test"));
        }
        return instance;
    }

    /**
     * The feature release of the running Java, e.g. 25.
     */
    public static int getJavaVersion() {
        // Runtime.version() needs Java 9 or later.
        return Runtime.version().feature();
    }

    /**
     * Loads the configuration (the -config file, else the default one) and sets up the parts that
     * depend on it. A configuration that cannot be read is reported and the defaults are used.
     */
    public void init() {
        configFile = CharlesConfiguration.getConfigFile();
        try {
            configuration = CharlesConfiguration.load(configFile);
        } catch (IOException e) {
            error("Configuration", "The configuration could not be read, so the defaults are used: " + e.getMessage(), e);
            configuration = new CharlesConfiguration();
        }
        // getAbsoluteFile gives a bare file name a parent, so the directory is never null. E.g.
        // "prefs.xml" maps to ".charles" in the working directory.
        setUp(new File(configFile.getAbsoluteFile().getParentFile(), ".charles"));

        // SIGTERM and SIGINT save the configuration and exit; any other end reverts the system
        // proxy settings.
        TerminationRegistrar.registerHook(new ContextExitHook(this));
        // Registered after setUp, so the hooks find the managers and tools in place.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread(this, "Proxy Shutdown"));
    }

    /**
     * The certificates, the stored files and the profiles live in the directory beside the
     * configuration.
     */
    private void setUp(File directory) {
        fileStore = new FileStore(new File(directory, "files"));
        profilesDirectory = new File(directory, "profiles");
        sslManager = new SSLManager(new File(directory, "ssl"), fileStore);
        proxyManager = new ProxyManager(this);
        fileManager = new FileManager(this);

        // Breakpoints belong to the proxy; the Tools menu lists the user tools, a null entry
        // dividing those switched on and off from those that only act.
        proxyTools.add(new BreakpointsTool());
        // Arrays.asList accepts the null separator; addAll copies it into userTools.
        userTools.addAll(Arrays.<CharlesTool>asList(new NoCachingTool(), new RefererEnhancementTool(), new MapTool(), new MapLocalTool(),
                new RewriteTool(), new MirrorTool(), new WhitelistTool(), new AutoSaveTool(), null,
                new RepeatTool(), new AdvancedRepeatTool(), new ValidatorTool(), new PublishTool()));
        // getTools leaves out the separator, so registerTool never sees null.
        for (CharlesTool tool : getTools()) {
            registerTool(tool);
        }
    }

    private List<CharlesTool> getTools() {
        List<CharlesTool> tools = new ArrayList<CharlesTool>(proxyTools);
        tools.addAll(userTools);
        // Removes every null, not just the first.
        tools.removeAll(Collections.singleton(null));
        return tools;
    }

    /**
     * A tool applies its configuration now and again whenever its configuration is changed or
     * replaced.
     */
    private void registerTool(CharlesTool tool) {
        // One listener serves both the tool's entry in the configuration and the tool's own
        // configuration object.
        PropertyChangeListener listener = new ToolPropertyListener(this, tool);
        configuration.getToolConfiguration().addPropertyChangeListener(tool.getName(), listener);
        if (tool.getToolConfiguration() instanceof AbstractConfiguration) {
            ((AbstractConfiguration) tool.getToolConfiguration()).addPropertyChangeListener(listener);
        }
        // Applies the current configuration now, before any change fires.
        tool.update();
    }

    /**
     * Starts the proxies and applies the system proxy settings chosen for startup. An unlicensed
     * copy exits after 30 minutes.
     *
     * @return the names of the servers that started
     */
    public List<String> start() {
        List<String> servers = proxyManager.start();
        ProxyConfiguration proxyConfiguration = configuration.getProxyConfiguration();
        // The system settings are applied once if any of the three platforms asks for them at
        // startup.
        if (proxyConfiguration.getWindowsConfiguration().isEnableAtStartup() || proxyConfiguration.getMacOSXConfiguration().isEnableAtStartup()
                || proxyConfiguration.getMozillaFirefoxConfiguration().isEnableAtStartup()) {
            ProxyManagerUtils.applyProxySettings();
        }
        if (!LicenceChecker.isRegistered()) {
            // A daemon timer does not keep the program alive; each call to start schedules
            // another.
            new Timer("Licence", true).schedule(new ExitTimerTask(this), UNLICENSED_RUN_MILLIS);
        }
        return servers;
    }

    /**
     * Stops the proxies, restores the system proxy settings and saves the configuration.
     */
    public void stop() {
        // Reverted before saving, so the system settings are restored even if saving fails.
        ProxyManagerUtils.revertProxySettings();
        saveConfig();
    }

    /**
     * Ends the program unless the exit gate refuses; a forced exit is not asked about.
     *
     * @return false if the exit was refused
     */
    public boolean exit(int status, boolean force) {
        // A forced exit is not asked about.
        if (!confirmExit(!force)) {
            return false;
        }
        stop();
        System.exit(status);
        return true;
    }

    /**
     * Without a window there is nobody to ask, so the exit goes ahead.
     */
    @Override
    public boolean confirmExit(boolean prompt) {
        // Overridden where a window can ask; see the class comment.
        return true;
    }

    public CharlesConfiguration getConfiguration() {
        return configuration;
    }

    public void saveConfig() {
        // Null for a test context, so nothing is written.
        if (configFile != null) {
            try {
                configuration.save(configFile);
            } catch (IOException e) {
                error("Configuration", "Failed to save the configuration to " + configFile, e);
            }
        }
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }

    public ProxyManager getProxyManager() {
        return proxyManager;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public FileStore getFileStore() {
        return fileStore;
    }

    public SSLManager getSSLManager() {
        return sslManager;
    }

    /**
     * The tools of the Proxy menu.
     */
    public List<CharlesTool> getProxyTools() {
        // A read-only view; the list behind it is still the live one.
        return Collections.unmodifiableList(proxyTools);
    }

    /**
     * The tools of the Tools menu; null marks a separator.
     */
    public List<CharlesTool> getUserTools() {
        return Collections.unmodifiableList(userTools);
    }

    /**
     * The first tool of the class, or null.
     */
    public <T> T getTool(Class<T> toolClass) {
        // The list is rebuilt on each call without the separator, so a null never matches.
        for (CharlesTool tool : getTools()) {
            if (toolClass.isInstance(tool)) {
                return toolClass.cast(tool);
            }
        }
        return null;
    }

    /**
     * A session was made or opened; the desktop program shows it in a window.
     *
     * @param file the file it was opened from, or null for a new session
     */
    public void sessionOpened(Session session, File file) {
        logger.info(file != null ? "Opened " + file : "New session");
    }

    /**
     * Brings the program to the front; without a window there is nothing to show.
     */
    public void activate() {
    }

    public void error(String message) {
        error("Error", message, null);
    }

    public void error(String message, Throwable t) {
        error("Error", message, t);
    }

    public void error(String title, String message) {
        error(title, message, null);
    }

    public void error(String title, String message, Throwable t) {
        // Logged at FINE with the throwable; the console line always shows.
        logger.log(Level.FINE, message, t);
        System.err.println(title + ": " + message + (t != null ? " (" + t + ")" : ""));
    }

    public void info(String message) {
        info("Information", message);
    }

    public void info(String title, String message) {
        System.out.println(title + ": " + message);
    }

    /**
     * Without a window nobody can choose, so the initial option is taken.
     *
     * @return the index of the chosen option, -1 for none
     */
    public int options(String title, String message, String heading, int messageType, String[] options, String initial) {
        info(title, heading != null ? heading + "\n" + message : message);
        // -1 when there are no options or the initial one is not among them.
        return options != null ? Arrays.asList(options).indexOf(initial) : -1;
    }

    /**
     * The profiles: "default" and each saved copy of the configuration.
     */
    public List<String> getProfiles() {
        List<String> profiles = new ArrayList<String>();
        // list() gives null when the directory is missing or unreadable; then only "default" is
        // returned.
        String[] names = profilesDirectory.list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(PROFILE_SUFFIX)) {
                    // E.g. "work.profile" gives "work"; other files are ignored.
                    profiles.add(name.substring(0, name.length() - PROFILE_SUFFIX.length()));
                }
            }
        }
        // "default" is always listed, even with no file saved for it.
        if (!profiles.contains(DEFAULT_PROFILE)) {
            profiles.add(DEFAULT_PROFILE);
        }
        Collections.sort(profiles);
        return profiles;
    }

    public String getCurrentProfile() {
        File file = new File(profilesDirectory, "current");
        try {
            // The file's content is used as it stands, untrimmed; a missing or unreadable file
            // means "default".
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : DEFAULT_PROFILE;
        } catch (IOException e) {
            logger.log(Level.WARNING, e.toString(), e);
            return DEFAULT_PROFILE;
        }
    }

    private void setCurrentProfile(String profile) throws IOException {
        // The directory may not exist before the first profile is saved.
        profilesDirectory.mkdirs();
        Files.write(new File(profilesDirectory, "current").toPath(), profile.getBytes(StandardCharsets.UTF_8));
    }

    private File profileFile(String profile) {
        return new File(profilesDirectory, profile + PROFILE_SUFFIX);
    }

    /**
     * Saves a copy of the current configuration as a new profile.
     */
    public void createProfile(String profile) throws IOException {
        // "default" is always in the list, so a profile of that name can never be created.
        if (getProfiles().contains(profile)) {
            throw new IOException("A profile named " + profile + " already exists");
        }
        configuration.save(profileFile(profile));
    }

    /**
     * Keeps the current configuration in the current profile, then puts every section of the
     * profile in its place.
     */
    public void restoreProfile(String profile) throws IOException {
        // The current profile's name is read here, before setCurrentProfile changes it, so the
        // current settings are saved under the profile being left.
        configuration.save(profileFile(getCurrentProfile()));
        CharlesConfiguration loaded = CharlesConfiguration.load(profileFile(profile));
        List<ConfigurationImportExport.Option<?>> options = ConfigurationImportExport.getInstance().getOptions();
        ConfigurationImportExport.CharlesExport export = new ConfigurationImportExport.CharlesExport();
        ConfigurationImportExport.exportConfiguration(loaded, export, options);
        // The loaded sections are copied into the existing configuration rather than replacing it.
        // The listeners added by registerTool stay attached to it.
        ConfigurationImportExport.importConfiguration(export, configuration, options);
        setCurrentProfile(profile);
        for (CharlesTool tool : getTools()) {
            // Tools apply the restored settings even where no change event fired.
            tool.update();
        }
        proxyManager.reset();
        saveConfig();
    }

    public void renameProfile(String profile, String newName) throws IOException {
        // "default" is always listed, so nothing can be renamed to it.
        if (getProfiles().contains(newName)) {
            throw new IOException("A profile named " + newName + " already exists");
        }
        File file = profileFile(profile);
        // A profile with no file, such as an unsaved "default", is not an error. The
        // current-profile name still follows the rename.
        if (file.exists() && !file.renameTo(profileFile(newName))) {
            throw new IOException("Failed to rename the profile " + profile);
        }
        if (profile.equals(getCurrentProfile())) {
            setCurrentProfile(newName);
        }
    }

    public void deleteProfile(String profile) throws IOException {
        // The current profile is refused before any file is touched; a missing file is not an
        // error.
        if (profile.equals(getCurrentProfile())) {
            throw new IOException("The current profile cannot be deleted");
        }
        File file = profileFile(profile);
        if (file.exists() && !file.delete()) {
            throw new IOException("Failed to delete the profile " + profile);
        }
    }
}
