/*
 * Loads the main FXML with the language resource bundle for the current locale. It then hands the
 * created controller its dependencies and shows the scene on the handler's main stage. Controller
 * setup finishes before the stage is touched, and the stage update runs later on the JavaFX
 * application thread.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view.main;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.ViewHandler;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.Executor;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

import lombok.AllArgsConstructor;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class MainView {
    private final ApplicationContext applicationContext;
    private final Executor executor;
    private final ApplicationAwareProperties applicationProperties;

    /**
     * Throws IOException when the FXML cannot be found or loaded, or when controller setup fails
     * to read its resources.
     */
    public void showMainView(final ViewHandler viewHandler) throws IOException {
        final ClassPathResource viewResource = new ClassPathResource("view/main.fxml");
        final FXMLLoader fxmlLoader = new FXMLLoader(viewResource.getURL(),
                ResourceBundle.getBundle("language", InternationalizationUtil.getLocale()));
        final Scene scene = new Scene(fxmlLoader.load());
        final MainController controller = fxmlLoader.getController();
        // Must run after load, since load creates the controller and injects its controls.
        controller.setViewHandler(viewHandler, applicationContext, executor, applicationProperties);

        final Stage stage = viewHandler.getMainStage();
        Platform.runLater(() -> this.setScene(stage, scene));
    }

    private void setScene(final Stage stage, final Scene scene) {
        stage.setScene(scene);
        // Restores a minimized window before it is shown and brings it to the front.
        stage.setIconified(false);
        stage.show();
        stage.toFront();
    }
}
