/*
 * Runs the settings screen. It ties the language, token and proxy inputs to a view model, marks
 * bad fields with a red-border style class, and keeps the save button disabled while the token is
 * empty or a manual proxy is incomplete. setViewHandler must run once after FXML loading, because
 * it needs the injected controls and takes its view model from the handler's factory. Saving runs
 * two background tasks in a chain: one fetches logging info with the entered token, and only a
 * successful response starts the task that saves the settings. After a successful save, the screen
 * either opens the migration view or minimizes.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view.main;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.LoggingInfoDto;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.RAMConnectorRestartRequiredEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.SaveSettingsFailedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.Language;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.SettingsModel;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.ViewHandler;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.Views;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.MainViewModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.shape.SVGPath;
import javafx.stage.FileChooser;

import javax.swing.filechooser.FileSystemView;

import lombok.AllArgsConstructor;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;

public class MainController {
    /**
     * Style class added to a text field whose check fails; validateField and the connection
     * callback add it, and validateField removes it.
     */
    private static final String RED_BORDER_STYLE_CLASS = "text-field-invalid-text-input";
    /**
     * Translation key for the prefix of the version label.
     */
    private static final String VERSION = "VERSION";
    private ViewHandler viewHandler;
    private ApplicationContext applicationContext;
    private Executor executor;
    private MainViewModel mainViewModel;
    @FXML
    public Pane root;
    @FXML
    public Label generalLabel;
    @FXML
    public Button btnSave;
    @FXML
    public Button btnCancel;
    @FXML
    public ComboBox<Language> languageSetting;
    @FXML
    public TextField tokenSetting;
    @FXML
    public MenuBar mnbUserMenu;
    @FXML
    public CheckBox proxySettingsUseMachine;
    @FXML
    private TextField proxyAddress;
    @FXML
    private TextField proxyPort;
    @FXML
    private ProgressBar networkActivityIndicator;
    @FXML
    public HBox notificationBox;
    @FXML
    private Label versionLabel;
    @FXML
    private SVGPath svgLogo;
    /**
     * Holds the real token while tokenSetting shows only its masked form; the bidirectional
     * binding keeps it equal to the view model's auth token.
     */
    public final SimpleStringProperty unmaskedTokenProperty = new SimpleStringProperty();
    /**
     * Created once in setViewHandler and reused by every collectLogs call.
     */
    private FileChooser fileChooser;

    /**
     * Must be called after the FXML loader has injected the controls. It throws IOException when
     * the logo resource cannot be read.
     */
    public void setViewHandler(
            final ViewHandler viewHandler, final ApplicationContext applicationContext,
            final Executor executor, final ApplicationAwareProperties applicationProperties) throws IOException {
        this.viewHandler = viewHandler;
        this.applicationContext = applicationContext;
        this.executor = executor;
        this.mainViewModel = viewHandler.getViewModelFactory().getMainViewModel();

        final ClassPathResource logo = new ClassPathResource("view/images/lanlenor_logo.txt");
        // The resource text is used as SVG path data and read with the platform default charset.
        svgLogo.setContent(logo.getContentAsString(Charset.defaultCharset()));
        // Gives the translated prefix, a colon and the configured version, in the form "<prefix>:
        // <version>".
        versionLabel.setText((InternationalizationUtil.get(VERSION) + ": %s").formatted(applicationProperties.getVersion()));

        // Link UI components with view model
        languageSetting.valueProperty().bindBidirectional(mainViewModel.getLanguage());
        // When a bidirectional binding is created, this property takes the view model's current
        // token.
        this.unmaskedTokenProperty.bindBidirectional(mainViewModel.getAuthToken());
        // The text field shows the masked token; the real value is kept in unmaskedTokenProperty
        this.tokenSetting.textProperty().setValue(maskToken(this.unmaskedTokenProperty.getValue()));
        // Text equal to the masked stored token means the field only shows the mask, so the real
        // token is kept. Any other text is treated as typed and becomes the real token. Example:
        // stored "abc-123" shows as "abc-****"; typing "xyz" stores "xyz", but setting the text
        // back to "abc-****" stores nothing.
        this.tokenSetting.textProperty().addListener((observable, oldValue, newValue) -> {
            this.resetConnectionFields();
            if (!Objects.equals(newValue, this.maskToken(this.unmaskedTokenProperty.get()))) {
                this.unmaskedTokenProperty.setValue(newValue);
            }
        });

        ObservableList<Language> languageOptions = getLanguageOptions();
        languageSetting.setItems(languageOptions);
        // With more rows than items, every language fits in the popup without scrolling.
        languageSetting.setVisibleRowCount(languageOptions.size() + 2);

        this.proxySettingsUseMachine.selectedProperty().bindBidirectional(mainViewModel.getUseMachineProxy());
        // The disabled state is set directly here, because the checkbox listener below only reacts
        // to later changes.
        this.proxyAddress.setDisable(mainViewModel.getUseMachineProxy().getValue());
        this.proxyPort.setDisable(mainViewModel.getUseMachineProxy().getValue());
        this.proxyAddress.textProperty().bindBidirectional(mainViewModel.getProxyAddress());
        this.proxyPort.textProperty().bindBidirectional(mainViewModel.getProxyPort());
        this.proxyPort.textProperty().addListener((observable, oldValue, newValue) -> this.resetConnectionFields());
        this.proxyAddress.textProperty().addListener((observable, oldValue, newValue) -> this.resetConnectionFields());

        notificationBox.visibleProperty().bind(mainViewModel.getIsNotificationShown());

        // The menu bar is visible only while the view model reports a running migration.
        mnbUserMenu.visibleProperty().bind(mainViewModel.getIsMigrationRunning());

        //Adjust disabled state for proxy fields on check box checked
        this.proxySettingsUseMachine.selectedProperty().addListener((observable, oldValue, newValue) -> {
            this.proxyAddress.setDisable(newValue);
            this.proxyPort.setDisable(newValue);

            this.resetConnectionFields();
        });

        // Disable the save button while the inputs are invalid
        this.setupButtonValidations();

        mainViewModel.checkForRunningMigration();
        // Only changes to the flag after this listener is attached open the migration view.
        mainViewModel.getIsMigrationRunning().addListener((observable, oldValue, newValue) -> {
            if (Boolean.TRUE.equals(newValue)) {
                viewHandler.openView(Views.MIGRATION);
            }
        });

        this.initializeFileChooser();

        // Bind focus request on mouse click outside the text fields, so focus gets removed from text fields
        this.root.setOnMouseClicked(event -> {
            // Clicking outside all three fields moves focus to the root, which takes focus away
            // from the field being edited.
            if (this.isNotFocusingATextField(event, tokenSetting, proxyAddress, proxyPort)) {
                root.requestFocus();
            }
        });
    }

    /**
     * Returns true when the click point is outside the parent-relative bounds of every given
     * field. With no fields it returns true.
     */
    private boolean isNotFocusingATextField(
            final MouseEvent event, final TextField... textFields) {
        return Arrays.stream(textFields)
                .noneMatch(textField -> textField.getBoundsInParent().contains(event.getX(), event.getY()));
    }

    /**
     * The dialog starts in the file-system view's home directory, with one zip filter and a
     * default file name.
     */
    private void initializeFileChooser() {
        this.fileChooser = new FileChooser();
        this.fileChooser.setTitle("Save logs files");
        final File desktopDirectory = FileSystemView.getFileSystemView().getHomeDirectory();
        this.fileChooser.setInitialDirectory(desktopDirectory);
        this.fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("ZIP file", "*.zip")
        );
        this.fileChooser.setInitialFileName("ram-connector-logs.zip");
    }

    /**
     * Despite its name, this changes no values. It only recomputes the red-border state of the
     * token and proxy fields. The proxy fields always pass while the machine proxy is selected.
     */
    private void resetConnectionFields() {
        validateField(() -> isPropertyValid(this.tokenSetting.getText()), this.tokenSetting);
        validateField(() -> this.proxySettingsUseMachine.isSelected()
                || isPropertyValid(this.proxyAddress.getText()), this.proxyAddress);
        validateField(() -> this.proxySettingsUseMachine.isSelected()
                || isPortValid(this.proxyPort.getText()), this.proxyPort);
    }

    private void setupButtonValidations() {
        // Save stays disabled while the token text is empty, or while the machine proxy is off and
        // the port or address is invalid. Example: machine proxy off, address "host", port "70000"
        // gives an invalid port, so save is disabled. The custom binding recomputes only when the
        // three listed properties change.
        final BooleanBinding networkBindingValidation =
                Bindings.isEmpty((tokenSetting.textProperty()))
                        .or(Bindings.createBooleanBinding(
                                () -> !this.proxySettingsUseMachine.isSelected() &&
                                        (!this.isPortValid(this.proxyPort.getText()) ||
                                                !this.isPropertyValid(this.proxyAddress.getText())),
                                this.proxyPort.textProperty(),
                                this.proxyAddress.textProperty(),
                                this.proxySettingsUseMachine.selectedProperty()
                        ));

        this.btnSave.disableProperty().bind(networkBindingValidation);
    }

    /**
     * Reloads the stored settings through the view model, so the bound fields drop unsaved edits,
     * then leaves the screen.
     */
    @SuppressWarnings("unused")
    public void cancel() {
        this.resetEditedFields();
        this.handleEndAction();
    }

    /**
     * Only the logging-info task starts here. The settings task starts later, and only after a
     * successful response.
     */
    @SuppressWarnings("unused")
    public void saveSettings() {
        final GetLoggingDataTask loggingData = new GetLoggingDataTask(this.mainViewModel);
        final SaveSettingsTask settingsTask = new SaveSettingsTask(this.mainViewModel);

        loggingData.setOnSucceeded(event -> ignisConnectionCallback(loggingData.getValue(), settingsTask));
        // A task that throws reports the failure and hides the progress indicator.
        final EventHandler<WorkerStateEvent> onFailed = event -> {
            this.applicationContext.publishEvent(new SaveSettingsFailedEvent(SaveSettingsFailedEvent.SAVE_SETTINGS_FAILED));
            networkActivityIndicator.setVisible(false);
        };
        loggingData.setOnFailed(onFailed);
        settingsTask.setOnFailed(onFailed);
        // settingsTask gets its success handler below, before it is ever started, so the handler
        // is always in place when the task can finish.
        CompletableFuture.runAsync(loggingData, executor);

        settingsTask.setOnSucceeded(event -> Platform.runLater(() -> {
            final Boolean result = settingsTask.getValue();
            if (Boolean.TRUE.equals(result)) {
                // The token is masked again; the text listener sees the mask and leaves the stored
                // token as it is.
                tokenSetting.setText(maskToken(this.unmaskedTokenProperty.get()));
                networkActivityIndicator.setVisible(false);
                handleEndAction();
            } else {
                this.applicationContext.publishEvent(new SaveSettingsFailedEvent(SaveSettingsFailedEvent.SAVE_SETTINGS_FAILED));
                networkActivityIndicator.setVisible(false);
            }
        }));
    }

    @SuppressWarnings("unused")
    public void collectLogs() {
        // The dialog returns null when it is cancelled, and then no logs are collected.
        final File file = fileChooser.showSaveDialog(root.getScene().getWindow());
        Optional.ofNullable(file).ifPresent(this.mainViewModel::collectLogs);
    }

    /**
     * After a successful save or a cancel, the screen either opens the migration view or minimizes
     * the window.
     */
    private void handleEndAction() {
        if (Boolean.TRUE.equals(mainViewModel.getIsMigrationRunning().getValue())) {
            viewHandler.openView(Views.MIGRATION);
        } else {
            viewHandler.minimize();
        }
    }

    /**
     * Adds the red-border style class when the check fails and removes every copy of it when it
     * passes.
     */
    private void validateField(final BooleanSupplier fieldValidator, final TextField textField) {
        if (!fieldValidator.getAsBoolean()) {
            textField.getStyleClass().addFirst(RED_BORDER_STYLE_CLASS);
            return;
        }
        textField.getStyleClass().removeAll(RED_BORDER_STYLE_CLASS);
    }

    /**
     * On a successful response, the settings task is queued on the executor. Otherwise the first
     * matching error flag picks the failure event; an invalid token or an unreachable server also
     * outlines the token field. A failed response with none of these flags publishes no event. The
     * indicator is hidden in every case, and a started settings task shows it again.
     */
    private void ignisConnectionCallback(
            final ComposedResponse<LoggingInfoDto> result, final SaveSettingsTask settingsTask) {
        Platform.runLater(() -> {
            if (result.isSuccessful()) {
                CompletableFuture.runAsync(settingsTask, executor);
            } else {
                if (result.isTokenInvalidError()) {
                    this.applicationContext.publishEvent(new SaveSettingsFailedEvent(SaveSettingsFailedEvent.SAVE_SETTINGS_FAILED_INVALID_TOKEN));
                    this.tokenSetting.getStyleClass().addFirst(RED_BORDER_STYLE_CLASS);
                } else if (result.isUrlInvalidError()) {
                    this.applicationContext.publishEvent(new SaveSettingsFailedEvent(SaveSettingsFailedEvent.SAVE_SETTINGS_FAILED_INVALID_URL));
                } else if (result.isServerError()) {
                    this.applicationContext.publishEvent(new SaveSettingsFailedEvent(SaveSettingsFailedEvent.CONNECTION_TO_RAM_FAILED));
                } else if (result.isServerUnreachable()) {
                    this.applicationContext.publishEvent(new SaveSettingsFailedEvent(SaveSettingsFailedEvent.FAILED_TO_CONNECT_TO_SERVICE));
                    this.tokenSetting.getStyleClass().addFirst(RED_BORDER_STYLE_CLASS);
                }
            }
            this.networkActivityIndicator.setVisible(false);
        });
    }

    /**
     * Trims, then parses the text as a decimal int. Example: " 8080 " passes; "0", "65536" and
     * "80a" fail. Null or blank text fails.
     */
    private boolean isPortValid(final String port) {
        if (Objects.isNull(port) || port.trim().isBlank()) {
            return false;
        }

        try {
            final int portNumber = Integer.parseInt(port.trim());
            return portNumber >= 1 && portNumber <= 65535;
        } catch (final NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * True only for a non-null value that has at least one non-whitespace character.
     */
    private boolean isPropertyValid(final String value) {
        return !Optional.ofNullable(value)
                .map(item -> item.trim().isBlank()).orElse(true);
    }

    private ObservableList<Language> getLanguageOptions() {
        return FXCollections.observableArrayList(Language.values());
    }

    private void resetEditedFields() {
        mainViewModel.retrieveSettings();
    }

    /**
     * Keeps the text before the first dash and replaces the rest with a fixed mask. Example:
     * "ab12-cd-ef" becomes "ab12-****". A token with no dash is returned unchanged, and a null
     * token throws NullPointerException.
     */
    private String maskToken(final String token) {
        final int firstDashIndex = token.indexOf('-');
        if (firstDashIndex != -1) {
            return token.substring(0, firstDashIndex) + "-****";
        } else {
            return token;
        }
    }

    @AllArgsConstructor
    private class SaveSettingsTask extends Task<Boolean> {
        private MainViewModel mainViewModel;

        @Override
        protected Boolean call() {
            // The indicator is shown through runLater because call runs on an executor thread.
            Platform.runLater(() -> networkActivityIndicator.setVisible(true));
            this.mainViewModel.restartIgnisHttpClient();
            return this.mainViewModel.saveSettings(
                    () -> applicationContext.publishEvent(new RAMConnectorRestartRequiredEvent()));
        }
    }

    @AllArgsConstructor
    private class GetLoggingDataTask extends Task<ComposedResponse<LoggingInfoDto>> {
        private MainViewModel mainViewModel;

        @Override
        protected ComposedResponse<LoggingInfoDto> call() {
            Platform.runLater(() -> networkActivityIndicator.setVisible(true));
            this.mainViewModel.restartIgnisHttpClient();
            // Uses the URL from the stored settings together with the trimmed token held in the
            // controller.
            return this.mainViewModel.getLoggingInfoResponse(
                    SettingsModel.retrieveSettings().url(), unmaskedTokenProperty.get().trim());
        }
    }
}
