package com.lanlenor.ignis.ram_connector.infrastructure.ui.view.tray;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.IOException;

import javafx.application.Platform;

import javax.imageio.ImageIO;

import lombok.Getter;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class TrayView {

  /**
   * Tray icon image, read once per constructed TrayView.
   */
  private static final ClassPathResource ICON_RESOURCE = new ClassPathResource("view/lanlenor.png");

  @Getter
  private TrayIcon trayIcon;

  /**
   * TrayView constructor. It will add the application icon to the tray area with an attached context menu on it.
   * In the menu is an exit option.
   * <p>
   * In case the tray is not supported on the current system API will do nothing.
   *
   * @throws IOException  might be thrown by ImageIO.read
   * @throws AWTException might be thrown by SystemTray.add
   */
  public TrayView() throws IOException, AWTException {

    // On unsupported systems trayIcon stays null, so setUpTrayView must only be called when a tray
    // exists.
    if (!isTraySupported()) {
      return;
    }
    final PopupMenu menuPopup = new PopupMenu();

    final MenuItem itemExit = new MenuItem("Exit");
    menuPopup.add(itemExit);
    // Exit ends the JavaFX application, not just the tray menu.
    itemExit.addActionListener(e -> Platform.exit());

    final var imgTray = ImageIO.read(ICON_RESOURCE.getURL());
    this.trayIcon = new TrayIcon(imgTray, "", menuPopup);
    // Scales the image to the tray's icon size.
    this.trayIcon.setImageAutoSize(Boolean.TRUE);
    SystemTray.getSystemTray().add(this.trayIcon);
  }

  /**
   * Sets the mouse click and keyboard click action on the tray icon.
   *
   * @param eventAction represents the action which will be performed
   */
  public void setUpTrayView(Runnable eventAction) {
    // Left clicks are filtered by the adapter.
    trayIcon.addMouseListener(new TrayViewMouseAdapter(eventAction));
    // Tray action events arrive on the AWT thread, so the action is handed to the JavaFX thread.
    trayIcon.addActionListener(e -> Platform.runLater(eventAction));
  }

  private boolean isTraySupported() {
    // Must be set before SystemTray is queried, otherwise a headless setting makes the tray report
    // unsupported.
    System.setProperty("java.awt.headless", "false");
    return SystemTray.isSupported();
  }
}
