package app.device.control;

import app.cec.CecDisplayController;
import app.cec.DisplayControl;
import app.cec.OpsControl;

import app.viewer.EventBus;

import android.os.Build;
import android.util.Log;

import com.mellelio.androidplayer.ViewerActivity;

import app.core.RemoteLogger;

import app.storage.StorageUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

import kotlin.text.StringsKt;

/** Factory for creating a [DisplayControl] object. */
public final class CecControlFactory {
  /**
   * The logger is handed to whichever control is created, so its errors reach the same remote log.
   */
  public final RemoteLogger logger;

  public CecControlFactory(RemoteLogger logger) {
    this.logger = logger;
  }

    /**
   * Create a display control. Promethean OPS devices get an ops control; otherwise a CEC control
   * is created when the config's interface is CEC, and null is returned for any other interface.
   *
   * @param activity the ViewerActivity
   * @param config the display config
   * @param eventBus the event bus
   */
  public final DisplayControl createControl(ViewerActivity activity, String config, EventBus eventBus)
      throws IOException {
    boolean isOpsDevice = false;

      // Reading build properties must never stop control creation; any failure just leaves the
      // device treated as non-OPS.
      try {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (manufacturer != null && manufacturer.equalsIgnoreCase("Promethean") && model != null) {
          String upperCase = model.toUpperCase(Locale.ROOT);
          // Only models whose upper-cased name begins with OPS-A count, so "ops-a10" matches but
          // "OPS-B1" does not.
          if (StringsKt.startsWith(upperCase, "OPS-A", false)) {
          isOpsDevice = true;
        }
        }
      } catch (Exception e) {
          Log.e("OpsDisplayControl", "Error checking if device is OPS", e);
          String debugInfo = StorageUtils.errorToJson(e).toString();
          // The OPS check failure is reported remotely with the exception description as debug
          // info, then creation continues with the config.
          logger.logError("OPS_DEVICE_CHECK_ERROR", "Failed to check if device is OPS", debugInfo);
      }

      // OPS devices skip the config entirely, so a malformed config cannot fail creation on them.
      if (isOpsDevice) {
          OpsControl opsDisplayControl = new OpsControl(logger);
          opsDisplayControl.initPanel();

          return opsDisplayControl;
      }

    Properties configProperties = new Properties();
    // Throws IOException for unreadable config text; config is parsed as Java properties.
    configProperties.load(new StringReader(config));
    Object interfaceName = configProperties.get("interface");
    // A missing interface key becomes empty, which falls through to returning null.
    if (interfaceName == null) {
      interfaceName = "";
    }
    // Case-insensitive, so "cec" and "Cec" both select the CEC controller.
    String uppercaseInterface = ((String) interfaceName).toUpperCase(Locale.ROOT);

      if (uppercaseInterface.equals("CEC")) {
          return new CecDisplayController(activity, eventBus, logger);
      }
      return null;
  }
}
