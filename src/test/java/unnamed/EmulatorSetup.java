/*
 * Gives the tests a running MIDP environment: start builds an emulator context from headless
 * display and desktop input, device display and font classes, hands it to Common, sets a default
 * device with the in-memory record store, then initializes the record store manager. Every test
 * class calls it in its set-up, and the guard makes the later calls return at once.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts MicroEmulator's MIDP implementation once per JVM, headless, with an in-memory RMS. */
final class EmulatorSetup {
    private EmulatorSetup() {
    }

    static synchronized void start() {
        // A non-null emulator on the bridge means an earlier call already finished the set-up, so
        // nothing is rebuilt.
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent displayComponent = new NoUiDisplayComponent();
            final InputMethod inputMethod = new J2SEInputMethod();
            // The display is given this context while the fields are still being initialized, so
            // the font manager below is not yet assigned at this point.
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Class.getResourceAsStream reads a name starting with a slash from the classpath
                // root and any other name relative to the unnamed package.
                return EmulatorSetup.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Platform requests such as opening a link are refused by returning false.
                return false;
            }
        };
        Common common = new Common(context);
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        // This runs after initParams, which received the in-memory record store option, so records
        // the tests store go to memory.
        common.getRecordStoreManager().init(common);
    }
}
