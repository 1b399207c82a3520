package app.net.tls;

import android.util.Log;

import app.provisioning.ProvisioningData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import me.jahnen.libaums.core.fs.FileSystem;
import me.jahnen.libaums.core.fs.UsbFile;
import me.jahnen.libaums.core.fs.UsbFileStreamFactory;

/**
 * Reads the provisioning file of a USB stick.
 */
public final class Closer {
    private Closer() {
    }

    /**
     * mellelio.ini is read in java.util.Properties form, as the device's own mellelio.ini is, with
     * the keys wifi_ssid, wifi_password, timezone and claim_id; a missing key reads as empty. Null
     * when the file cannot be read or carries none of these keys.
     */
    public static ProvisioningData readProvisioning(UsbFile file, FileSystem fileSystem) {
        Properties props = new Properties();
        // The stream is closed on every path.
        try (InputStream input = UsbFileStreamFactory.createBufferedInputStream(file, fileSystem)) {
            // Read as UTF-8, not as the ISO-8859-1 that Properties.load assumes for a raw byte
            // stream.
            props.load(new InputStreamReader(input, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            Log.e("UsbProvisioningReader", "Error reading mellelio.ini", e);
            return null;
        }
        // One known key is enough. Any others that are missing read as empty strings.
        if (!props.containsKey("wifi_ssid") && !props.containsKey("wifi_password") && !props.containsKey("timezone") && !props.containsKey("claim_id")) {
            return null;
        }
        // Only the password is not trimmed, so its leading and trailing spaces are kept.
        return new ProvisioningData(props.getProperty("wifi_ssid", "").trim(), props.getProperty("wifi_password", ""),
                props.getProperty("timezone", "").trim(), props.getProperty("claim_id", "").trim());
    }
}
