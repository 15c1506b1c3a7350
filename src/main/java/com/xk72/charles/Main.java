/*
 * Command-line startup sequence: run configures logging, parses the arguments, creates and
 * initialises the context, applies any stored registration, starts the servers, then applies the
 * startup options and opens the files named on the command line. The protected no-op hooks
 * (beforeStart, showSplash, configureUserInterface and so on) are called at fixed points in that
 * order, so a subclass can add a window without changing the sequence. By default, messages are
 * printed to standard output instead.
 */
package com.xk72.charles;

import com.xk72.charles.config.RegistrationConfiguration;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.LicenceChecker;
import com.xk72.charles.gui.UpdateChecker;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.LogManager;

public class Main
{
    /**
     * Arguments that are not recognised flags; parseArgs fills this list and run opens its entries
     * last.
     */
    private List<String> files;
    protected boolean headless;
    private boolean throttling;

    protected Main()
    {
    }

    /**
     * Walks the arguments once. -config consumes the next argument as the charles.config system
     * property, -headless and -throttling set flags, and anything else is kept as a file path. For
     * example, "-config a.xml b.chls" sets the property to a.xml and the files to [b.chls]. A
     * trailing -config with no path exits the process with status 1.
     */
    private void parseArgs(String[] strings)
    {
        this.files = new ArrayList();
        
        for (int i = 0; i < strings.length; i++)
        {
            if (strings[i].equals("-config"))
            {
                if (i + 1 >= strings.length)
                {
                    System.err.println(
                        "Invalid command line arguments: -config must be followed by the path to a config file");
                    System.exit(1);
                    break;
                }
                System.setProperty("charles.config", strings[(i + 1)]);
                // the path belongs to -config and is not a file to open
                i++;
            }
            else if (strings[i].equals("-headless"))
            {
                this.headless = true;
            }
            else if (strings[i].equals("-throttling"))
            {
                this.throttling = true;
            }
            else
            {
                this.files.add(strings[i]);
            }
        }
    }

    /**
     * Creates the context in which Charles runs; subclasses may supply their own.
     *
     * @return the context to run in.
     */
    protected CharlesContext createContext()
    {
        return new CharlesContext();
    }

    public static void main(String[] args)
    {
        Main main = new Main();
        main.run(args);
    }

    protected final void run(String[] args)
    {
        configureLogging();
        // Headless starts from the graphics environment and parseArgs can only switch it on, so
        // parsing must come after this assignment.
        this.headless = GraphicsEnvironment.isHeadless();
        parseArgs(args);

        final CharlesContext context = createContext();

        prepareUserInterface();
        beforeStart();
        showSplash();
        context.init();
        configureUserInterface(context);

        final RegistrationConfiguration registration = context.getConfiguration().getRegistrationConfiguration();
        final String registeredName = registration.getName();
        final String registeredKey = registration.getKey();
        // Registration is attempted only when the stored name and the stored key are both present
        // and non-empty.
        if ((registeredName != null) && (registeredKey != null) &&
            (registeredName.length() > 0) && (registeredKey.length() > 0))
        {
            LicenceChecker.register(registeredName, registeredKey);
        }

        onContextReady(context);
        closeSplash();

        if (!LicenceChecker.isRegistered())
        {
            // The default notice blocks startup for about ten seconds (10123 ms) before the
            // servers are started.
            showSharewareNotice();
        }
        else
        {
            printRegistration();
        }

        // start returns a list of strings that showStartupMessages prints one per line by default.
        final List<String> serverNames = context.start();
        openUserInterface(context);
        showStartupMessages(context, serverNames);

        applyStartupOptions(context);

        openFiles(context, files);
    }

    /**
     * Opens each path in order; a file that fails with an IOException is reported on standard
     * error, and the remaining files are still opened.
     */
    public void openFiles(CharlesContext context, List<String> list)
    {
        for (String path : list)
        {
            try
            {
                context.getFileManager().openFile(new File(path));
            }
            catch (IOException e)
            {
                System.err.println(e);
            }
        }
    }

    /**
     * Loads charles-logging.properties from the classpath into the LogManager, but only when
     * neither standard java.util.logging config property is set, so a caller's own configuration
     * takes precedence. A missing resource leaves the default configuration in place, and the
     * stream is closed even if reading fails.
     */
    private static void configureLogging()
    {
        if (System.getProperty("java.util.logging.config.class") == null &&
            System.getProperty("java.util.logging.config.file") == null)
        {
            InputStream inputStream = ClassLoader.getSystemResourceAsStream("charles-logging.properties");
            if (inputStream != null)
            {
                try
                {
                    try
                    {
                        LogManager.getLogManager().readConfiguration(inputStream);
                    }
                    finally
                    {
                        inputStream.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void beforeStart()
    {
    }

    protected void onContextReady(CharlesContext CharlesContext)
    {
    }

    /**
     * Without a window there is nothing to prepare, show or configure.
     */
    protected void prepareUserInterface()
    {
    }

    protected void showSplash()
    {
    }

    protected void closeSplash()
    {
    }

    protected void configureUserInterface(CharlesContext context)
    {
    }

    /**
     * Opens the first session and records into it, when the startup settings ask for a new
     * session.
     */
    protected void openUserInterface(CharlesContext context)
    {
        if (context.getConfiguration().getStartupConfiguration().isNewSession())
        {
            context.getProxyManager().setRecordingSession(context.getFileManager().newSession());
        }
    }

    protected void showStartupMessages(CharlesContext context, List<String> serverNames)
    {
        for (String serverName : serverNames)
        {
            System.out.println(serverName);
        }
    }

    /**
     * Apply the startup options from the user's configuration: whether to start throttling
     * and whether to check for available updates at startup.
     *
     * @param context the context in which Charles is running
     */
    public void applyStartupOptions(CharlesContext context)
    {
        StartupConfiguration startupConfig = context.getConfiguration().getStartupConfiguration();
        // Throttling starts if either the stored option or the -throttling argument asks for it;
        // nothing here turns it off.
        if (startupConfig.isThrottling() || throttling)
        {
            context.getProxyManager().setThrottling(true);
        }
        if (startupConfig.isCheckUpdates())
        {
            checkForUpdates(startupConfig);
        }
    }

    /**
     * Checks at most once every four days: 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms back from now.
     * A last-check date before that point, or no date at all, triggers a check and records the
     * current time.
     */
    private static void checkForUpdates(StartupConfiguration startupConfiguration)
    {
        Date fourDaysAgo = new Date(System.currentTimeMillis() - (1000L * 60L * 60L * 24L * 4L));
        if (startupConfiguration.getLastCheckUpdates() == null || startupConfiguration.getLastCheckUpdates().before(
            fourDaysAgo))
        {
            UpdateChecker.check(false);
            startupConfiguration.setLastCheckUpdates(new Date());
        }
    }

    protected void printRegistration()
    {
        System.out.println("Registered to: " + LicenceChecker.getRegisteredName());
    }

    protected void showSharewareNotice()
    {
        System.out.println("Charles is shareware. If you continue using Charles you must pay the shareware fee.");
        try
        {
            Thread.sleep(10123);
        }
        catch (InterruptedException e)
        {
        }
    }
}
