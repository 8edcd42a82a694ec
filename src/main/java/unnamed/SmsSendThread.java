/*
 * Runs an SMS send off the caller's thread. It scans name/value pairs for the recipient, the
 * message and a back action. When either required value is blank, it shows an alert that leads
 * back to the owner. Otherwise it sends through SmsSender, gives the owner an OK command built
 * from the back action, and shows a success alert on the owner's next display. Any Throwable
 * becomes a failure alert carrying its message.
 */
package unnamed;

import com.zalverio.x30.browser.X30;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Prepare to send a SMS message on a new thread. 
 */
final class SmsSendThread extends Thread {
  
  private ImageLoader owner;
  private final Vector params;

  SmsSendThread(final ImageLoader owner, final Vector params) {
    this.owner = owner;
    this.params = params;
  }
  
  public final void run() {
    try {
      final Hashtable vars = new Hashtable();
      // backAction defaults to goBack when no pair supplies it.
      String to = null, body = null, order = "goBack";
      for (int i = 0; i < params.size(); i++) {
        // Each element is a String array holding the key and then the value. Keys match
        // case-insensitively, and a later duplicate overrides an earlier one.
        final String[] param = (String[]) params.elementAt(i);
        final String key = param[0];
        final String value = param[1];
        if ("to".equalsIgnoreCase(key)) {
          to = value;
        }
        if ("message".equalsIgnoreCase(key)) {
          body = value;
        }
        if ("backAction".equalsIgnoreCase(key)) {
          order = value;
        }
      }
      if (to == null || to.trim().length() == 0) {
        // Validation alerts are shown on the owner's display and lead back to the owner.
        final Alert alert = new Alert("Bạn phải nhập vào số điện thoại nhận tin nhắn");
        alert.setDisplay(ImageLoader.getDisplay(owner));
        alert.setNextDisplay(owner);
        alert.show();
        return;
      }
      if (body == null || body.trim().length() == 0) {
        final Alert alert = new Alert("Bạn phải nhập vào nội dung tin nhắn");
        alert.setDisplay(ImageLoader.getDisplay(owner));
        alert.setNextDisplay(owner);
        alert.show();
        return;
      }
      if (body != null && body.trim().length() > 0) {
        for(Enumeration e = vars.keys(); e.hasMoreElements();) {
          final String token = (String) e.nextElement();
          final String value = (String) vars.get(token);
          body = TextUtil.replace(body, "["  + token + "]", value);
        }
      }
      if (to != null && body != null) {
        SmsSender.send(to, body);
        final Alert alert = new Alert("Tin nhắn đã được gửi tới số điện thoại "
          + to + " thành công.");
        ImageLoader.setCommand(owner, CommandParser.parseCommand("OK", order, null));
        alert.setDisplay(ImageLoader.getNextDisplay(owner));
        // The success alert reports to the shared browser listener instance rather than leading
        // back to the owner directly.
        alert.setListener(X30.getInstance());
        alert.show();
      }
    } catch (Throwable e) {
      final Alert alert = new Alert("Không gửi được tin nhắn. " 
        + e.getMessage());
      alert.setDisplay(ImageLoader.getDisplay(owner));
      alert.setNextDisplay(owner);
      alert.show();
    }
  }
  
}
