/*
 * Spring component that holds the JavaFX stage and routes between the tray, migration and main
 * views. The caller must pass the stage to init before calling start. start then sets the icon,
 * localized title, fixed size and close and minimize behaviour, and opens ROOT. ROOT only installs
 * the tray. Its callback later opens the migration view while a migration is running, or the main
 * view otherwise. The views receive this handler so they can navigate and minimize the stage.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view;

import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.main.MainView;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.migration.MigrationView;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.tray.TrayView;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.ViewModelFactory;

import java.io.IOException;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@RequiredArgsConstructor
public class ViewHandler {

    private static final String RAM_CONNECTOR_TITLE = "RAM_CONNECTOR_TITLE";

    final ViewModelFactory viewModelFactory;
    final TrayView trayView;
    final MigrationView migrationView;
    final MainView mainView;
    final MigrationService migrationService;

    Stage mainStage;

    public void init(final Stage mainStage) {
        this.mainStage = mainStage;
    }

    public void start() throws IOException {
        initStage();
        openView(Views.ROOT);
    }

    @SneakyThrows
    public void openView(final Views view) {
        switch (view) {
            // The running-migration check happens on each tray callback, not once at setup.
            case ROOT -> trayView.setUpTrayView(() -> openView(migrationService.isMigrationRunning() ? Views.MIGRATION : Views.MAIN));
            case MIGRATION -> migrationView.showMigrationView(this);
            case MAIN -> mainView.showMainView(this);
            default -> { }
        }
    }

    public void minimize() {
        mainStage.setIconified(true);
    }

    private void initStage() throws IOException {
        ClassPathResource iconResource = new ClassPathResource("view/lanlenor.png");
        mainStage.getIcons().add(new Image(iconResource.getURL().toExternalForm()));

        mainStage.setTitle(InternationalizationUtil.get(RAM_CONNECTOR_TITLE));
        mainStage.setResizable(false);

        // Keeps the JavaFX runtime alive while the stage is hidden, so the tray can reopen views.
        Platform.setImplicitExit(false);
        // Closing the window only iconifies it, and the listener below then hides it, so the app
        // stays reachable from the tray.
        mainStage.setOnCloseRequest((event) -> mainStage.setIconified(true));
        mainStage.iconifiedProperty().addListener((observable, oldValue, newValue) -> {
            if (Boolean.TRUE.equals(newValue)) {
                mainStage.hide();
            }
        });
    }

}
