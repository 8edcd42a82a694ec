/*
 * Static logging facade over a fixed array of sinks. Each call builds its prefixed message once
 * per sink. When a throwable is passed, its stack trace is printed once per sink. Sinks are
 * created in the static block, so loggers is never null after class loading.
 */
package unnamed;

public final class Log {
  private static boolean enabled = false;
  private static LogSink[] loggers;
  static {
    // One sink is configured, so every loop below runs once.
    loggers = new LogSink[] { new LogSink() };
  }

  private Log() {}

  // Messages are formatted per sink but not forwarded anywhere.
  public static void info(String message) {
    if(loggers != null) {
      for(int i=0; i<loggers.length; i++) {
        new StringBuffer("INFO: ").append(message).toString();
      }
    }
  }

  /**
   * Accepts a name and does nothing.
   */
  public static void trace(String component) {}

  public static void error(String message, Throwable e) {
    if(loggers != null) {
      for(int i=0; i<loggers.length; i++) {
        new StringBuffer("ERROR: ").append(message).toString();
        if(e != null) {
          new StringBuffer("ERROR: ").append(e.getClass().getName()).toString();
          new StringBuffer("ERROR: ").append(e.getMessage()).toString();
          // With one configured sink, each exception passed here prints its stack trace once.
          e.printStackTrace();
        }
      }
    }
  }

  public static void warn(String message, Throwable e) {
    if(loggers != null) {
      for(int i=0; i<loggers.length; i++) {
        new StringBuffer("WARN: ").append(message).toString();
        if(e != null) {
          new StringBuffer("WARN: ").append(e.getClass().getName()).toString();
          new StringBuffer("WARN: ").append(e.getMessage()).toString();
          e.printStackTrace();
        }
      }
    }
  }

  public static void warn(String message) {
    if(loggers != null) {
      for(int i=0; i<loggers.length; i++) {
        new StringBuffer("WARN: ").append(message).toString();
      }
    }
  }
}
