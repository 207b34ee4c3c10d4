package coreLG;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import unnamed.Command;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.MathUtil;
import unnamed.SmsSender;

/**
 * The MIDlet: builds the two-pane GameCanvas and shows it. It also holds the chosen server
 * (host, port), the server list loader, the SMS sender thread, the background music and the exit.
 */
public class TerrainMidlet extends MIDlet {

    public static TerrainMidlet instance;
    public static GameCanvas canvas;

    // the server picked on the login screen's server list
    public static String host;
    public static int port;
    // sent to the server as message 58 right after connecting
    public static byte clientType = 1;

    // The server list service. The system property "server" ("host:port") replaces the built-in
    // address, e.g. -Dserver=127.0.0.1:8889.
    private static final String LIST_HOST = "203.0.113.19";
    private static final String LIST_PATH = "/srvip/army2.txt";

    private static Player music;
    private static int musicVolume = 50;

    // A short looping tune for the tone generator: C E G E, D F A F, at 120 beats a minute.
    private static final byte[] TUNE = {
        ToneControl.VERSION, 1, ToneControl.TEMPO, 30,
        ToneControl.BLOCK_START, 0,
        60, 16, 64, 16, 67, 16, 64, 16, 62, 16, 65, 16, 69, 16, 65, 16,
        ToneControl.BLOCK_END, 0,
        ToneControl.PLAY_BLOCK, 0
    };

    public TerrainMidlet() {
        // Set here as well as in startApp, so exitApp finds an instance even before startApp has
        // run.
        instance = this;
    }

    protected void startApp() {
        instance = this;
        // startApp runs again after every pause. The null test keeps a single canvas and loads the
        // server list only once.
        if (canvas == null) {
            canvas = new GameCanvas();
            // the list at once, so register and support, which connect before a server is chosen,
            // have one to connect to
            loadServerList(null);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        stopMusic();
        if (canvas != null) {
            canvas.stop();
        }
    }

    /**
     * Stops the loop (each pane tells its server it is leaving), stops the music and ends the
     * MIDlet.
     */
    public static void exitApp() {
        // notifyDestroyed does not call destroyApp, so the music and the loop are stopped first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /**
     * Sends one text message on its own thread. onFail runs when the send fails, onDone when it
     * went out.
     */
    public static void sendSms(String text, String url, Command onFail, Command onDone) {
        // SmsSender takes url before text and onDone before onFail, the reverse of this method's
        // order. The thread keeps the network wait off the caller.
        new Thread(new SmsSender(url, text, onDone, onFail)).start();
    }

    /**
     * Fetches the server list (one "host:port" a line) on its own thread and fills the three
     * arrays the login screen reads: GameScreen.serverNames (shown), serverHosts and serverPorts.
     * On failure the old list stays.
     */
    public static void loadServerList(final GameScreen game) {
        new Thread(new Runnable() {
            public void run() {
                // When set, the property replaces LIST_HOST as the address the list is fetched
                // from.
                String address = System.getProperty("server");
                if (address == null || address.length() == 0) {
                    address = LIST_HOST;
                }
                HttpConnection link = null;
                InputStream in = null;
                try {
                    link = (HttpConnection) Connector.open("http://" + address + LIST_PATH);
                    link.setRequestMethod(HttpConnection.GET);
                    // Any status but 200 leaves the old list; finally still closes the connection.
                    if (link.getResponseCode() != HttpConnection.HTTP_OK) {
                        return;
                    }
                    in = link.openInputStream();
                    StringBuffer body = new StringBuffer();
                    int c;
                    while ((c = in.read()) != -1) {
                        // Each byte becomes one char, so only single-byte text reads as written.
                        body.append((char) c);
                    }
                    Vector lines = new Vector();
                    String text = body.toString();
                    int start = 0;
                    while (start < text.length()) {
                        int end = text.indexOf('\n', start);
                        if (end < 0) {
                            end = text.length();
                        }
                        // trim also drops the '\r' of CRLF lines.
                        String line = text.substring(start, end).trim();
                        // Only lines with a colon after at least one character are kept, so every
                        // host is non-empty.
                        if (line.indexOf(':') > 0) {
                            lines.addElement(line);
                        }
                        start = end + 1;
                    }
                    int count = lines.size();
                    if (count == 0) {
                        return;
                    }
                    String[] names = new String[count];
                    String[] hosts = new String[count];
                    short[] ports = new short[count];
                    for (int i = 0; i < count; i++) {
                        String line = (String) lines.elementAt(i);
                        int sep = line.lastIndexOf(':');
                        names[i] = line;
                        hosts[i] = line.substring(0, sep);
                        // A port that is not a number throws. The catch then drops the whole new
                        // list and the old arrays stay.
                        ports[i] = (short) Integer.parseInt(line.substring(sep + 1).trim());
                    }
                    if (host == null) {
                        // until a server is chosen from the list: the one chosen last time
                        int i = MathUtil.loadInt("mcntn_data");
                        // A saved index outside the new list falls back to the first server.
                        i = i < 0 || i >= count ? 0 : i;
                        host = hosts[i];
                        port = ports[i];
                    }
                    // serverNames goes last: the login screen tests it before reading the others.
                    GameScreen.serverHosts = hosts;
                    GameScreen.serverPorts = ports;
                    GameScreen.serverNames = names;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (link != null) {
                            link.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Loops the tune on the device's tone generator. Without a tone player the game stays silent.
     */
    public static void playMusic() {
        if (musicVolume <= 0) {
            return;
        }
        try {
            if (music == null) {
                // Created once and reused. Any failure below nulls it, so the next call starts
                // over.
                music = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
                // The player is realized before its ToneControl is fetched and given the sequence.
                music.realize();
                ((ToneControl) music.getControl("ToneControl")).setSequence(TUNE);
                // -1 loops without end.
                music.setLoopCount(-1);
            }
            applyVolume();
            music.start();
        } catch (Throwable e) {
            music = null;
        }
    }

    public static void stopMusic() {
        if (music != null) {
            try {
                music.close();
            } catch (Throwable e) {
            }
            // Nulled so the next playMusic builds a new player, since a closed player cannot be
            // started again.
            music = null;
        }
    }

    /**
     * Music volume 0..100. The tune is played at half of it, to stay in the background.
     */
    public static void setMusicVolume(int volume) {
        // Stored even with no player, and a later playMusic uses it. A volume of 0 stops playMusic
        // from starting, but a tune already playing only goes silent.
        musicVolume = volume;
        applyVolume();
    }

    private static void applyVolume() {
        if (music != null) {
            try {
                VolumeControl control = (VolumeControl) music.getControl("VolumeControl");
                if (control != null) {
                    // Example: volume 50 gives level 25.
                    control.setLevel(musicVolume / 2);
                }
            } catch (Throwable e) {
            }
        }
    }
}
