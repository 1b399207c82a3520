package app.cec

import android.content.Intent
import app.core.RemoteLogger
import app.viewer.EventBus
import com.mellelio.androidplayer.ViewerActivity

/**
 * TV control via CEC (Consumer Electronics Control) commands.
 * Sends CEC commands to turn TV on/off through the system.
 *
 * CEC Commands:
 * - POWER_OFF: 0x36 = "Standby"
 * - POWER_ON: 0x04 = "Image View On"
 *
 * Commands are written to the "user.cec.command" system property and then announced by broadcast.
 * If the property cannot be set, the error is logged and rethrown.
 */
class CecDisplayController(private val activity: ViewerActivity, eventBus: EventBus?, logger: RemoteLogger) : DisplayControl(logger) {

    private val cecSender = ResponseHandler(activity,logger)

    /** Send "Standby" command to TV. CEC code: 0x36 */
    override fun turnOff() {
        println("CEC - turn display off")
        sendCecCommand("0x36")
    }

    /** Send "Image View On" command to TV. CEC code: 0x04 */
    override fun turnOn() {
        println("CEC - turn display on")
        sendCecCommand("0x04")
        // The broadcast from sendCecCommand only announces the property; this call brings the
        // player's own screen back as well.
        cecSender.activateScreen()
    }

    /** Any level above 0 turns the display on, 0 or below puts it in standby. */
    override fun setPower(level: Int) {
        if (level > 0) turnOn() else turnOff()
    }

    private fun sendCecCommand(cmd: String) {

        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; on a
            // build without it, or without permission to set the property, this throws.
            val sysProps = Class.forName("android.os.SystemProperties")
            val setMethod = sysProps.getMethod("set", String::class.java, String::class.java)
            setMethod.invoke(sysProps, "user.cec.command", cmd)
        } catch (e: Exception) {
            val stackTrace = e.stackTraceToString().replace("\n", "")
            logger.logError(
                "E999999999",
                "CEC invocation failed",
                stackTrace)
            // Rethrown after logging, so on failure no broadcast is sent and the caller sees the
            // error.
            throw e
        }


        // Sent only after the property write succeeded, so receivers read the command just
        // written.
        val intent = Intent("android.intent.action.CONTROLTVBYCEC")
        activity.sendBroadcast(intent)
    }
}
