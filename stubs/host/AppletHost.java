/*
 * Stands in for the browser: a plain applet container that does the browser's part and no more.
 * It holds the applet in a window, gives it its code base (the built folder target/codebase/),
 * document base, size and the page's name=value parameters, plays its sounds and prints any page
 * it asks to open. A line typed on its standard input, "method number", makes the page script's
 * call of that public method of the applet with that number.
 *
 *   java -cp target/classes host.AppletHost <applet class> [name=value ...]
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AppletHost implements AppletStub, AppletContext
{
    /** The size of the applet on the page. */
    public static final int WIDTH = 800;
    public static final int HEIGHT = 600;

    private final Applet applet;
    private final Map<String, String> parameters;
    private final URL codeBase;

    private AppletHost(Applet applet, Map<String, String> parameters, URL codeBase)
    {
        this.applet = applet;
        this.parameters = parameters;
        this.codeBase = codeBase;
    }

    public static void main(String[] args) throws Exception
    {
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        Applet applet = open(args[0], parameters);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; )
        {
            String[] call = line.trim().split("\\s+");
            try
            {
                applet.getClass().getMethod(call[0], int.class).invoke(applet, Integer.parseInt(call[1]));
            }
            catch (Exception e)
            {
                System.out.println("no call " + line + ": " + e);
            }
        }
    }

    /** Builds the window, shows the applet named by className, calls init() and start(). */
    public static Applet open(String className, Map<String, String> parameters) throws Exception
    {
        String base = new File("target/codebase").getAbsoluteFile().toURI().toString();
        URL codeBase = new URL(base.endsWith("/") ? base : base + "/");
        final Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
        applet.setStub(new AppletHost(applet, parameters, codeBase));
        applet.setSize(WIDTH, HEIGHT);
        applet.setPreferredSize(applet.getSize());

        final Frame frame = new Frame(className);
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
        return applet;
    }

    // AppletStub

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return codeBase;
    }

    public URL getCodeBase()
    {
        return codeBase;
    }

    public String getParameter(String name)
    {
        return parameters.get(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void appletResize(int width, int height)
    {
        applet.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url)
    {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url)
    {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name)
    {
        return null;
    }

    public Enumeration<Applet> getApplets()
    {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url)
    {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target)
    {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status)
    {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream)
    {
    }

    public InputStream getStream(String key)
    {
        return null;
    }

    public Iterator<String> getStreamKeys()
    {
        return Collections.<String>emptyList().iterator();
    }
}
