// Stand-in for the logger NeoForge's launch layer gives Mixin, written for this project's loader (stub host).
package net.neoforged.fml.loading;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * Mixin's log lines go to stderr (stdout would corrupt the test runner's channel). Debug and trace
 * lines are dropped unless the system property mixin.debug is set.
 */
public class StderrLogger extends LoggerAdapterAbstract {
    public StderrLogger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "stderr";
    }

    @Override
    public void catching(Level level, Throwable throwable) {
        log(level, "Catching " + throwable, throwable);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (!enabled(level)) {
            return;
        }
        FormattedMessage formatted = new FormattedMessage(message, params);
        System.err.println("[mixin/" + level + "] " + formatted.getMessage());
        if (formatted.hasThrowable()) {
            formatted.getThrowable().printStackTrace(System.err);
        }
    }

    @Override
    public void log(Level level, String message, Throwable throwable) {
        if (!enabled(level)) {
            return;
        }
        System.err.println("[mixin/" + level + "] " + message);
        if (throwable != null) {
            throwable.printStackTrace(System.err);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T throwable) {
        log(Level.WARN, "Throwing " + throwable, throwable);
        return throwable;
    }

    private static boolean enabled(Level level) {
        return (level != Level.DEBUG && level != Level.TRACE) || Boolean.getBoolean("mixin.debug");
    }
}
