/*
 * Spring component that builds the migration screen: it loads migration.fxml with the language
 * bundle for the current locale and hands the controller the view handler and application
 * properties. It then swaps that scene into the main stage on the JavaFX application thread. Load
 * failures are only logged.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view.migration;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.ViewHandler;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class MigrationView {

  private final ApplicationAwareProperties applicationProperties;

  /**
   * loads the fxml for the migration view and sets the controller properties.
   *
   * @param viewHandler handles the view changes
   */
  public void showMigrationView(final ViewHandler viewHandler) {
    try {
      final ClassPathResource viewResource = new ClassPathResource("view/migration.fxml");
      final FXMLLoader fxmlLoader = new FXMLLoader(viewResource.getURL(),
          ResourceBundle.getBundle("language", InternationalizationUtil.getLocale()));
      // load() creates the controller as well, so it must run before getController is called.
      final Scene scene = new Scene(fxmlLoader.load());
      final Stage stage = viewHandler.getMainStage();
      final MigrationController controller = fxmlLoader.getController();
      // The bindings and listener are set up before the scene is shown, so the first frame already
      // reflects the view model.
      controller.initialize(viewHandler, applicationProperties);
      // Stage operations are required on the JavaFX application thread, so the scene change is
      // queued there.
      Platform.runLater(() -> setScene(stage, scene));
    } catch (final IOException e) {
      // Only the message is logged, and the current scene stays as it is.
      log.error(e.getMessage());
    }

  }

  private void setScene(Stage stage, Scene scene) {
    stage.setScene(scene);
    // Restores a minimised window before showing it and bringing it to the front.
    stage.setIconified(false);
    stage.show();
    stage.toFront();
  }
}
