/*
 * Builds a MicroEmulator device with no window for tests: an EmulatorContext gives the display,
 * input, fonts and classpath resources, record stores are kept in memory, and the device's display
 * is sized to the width and height asked for. The MIDlet must be made current last, after the
 * device is in place, as the code shows.
 */
package com.torvato.saintsrow;

import org.microemu.device.impl.Rectangle;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Test helper: a MicroEmulator device of the given size, with record stores kept in memory. */
public final class Emulator {

    private Emulator() {
    }

    /** Sets up a device of width x height and makes the MIDlet the current one (images load through it). */
    public static void setUp(int width, int height, MIDlet midlet) throws IOException {
        // A display component with no UI, so no window opens; resources come from the classpath
        // and every platform request is refused.
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(ctx);
        // Record stores live in memory only, so saves last no longer than the JVM and never touch
        // disk.
        MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        rms.init(emulator);
        emulator.setRecordStoreManager(rms);
        DeviceImpl device = DeviceImpl.create(ctx, Emulator.class.getClassLoader(),
                DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
        emulator.setDevice(device);
        ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        // Makes this MIDlet the one the emulator looks up, for example when images are loaded
        // through it.
        MIDletBridge.setCurrentMIDlet(midlet);
    }
}
