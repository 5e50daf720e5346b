/*
 * Backs the settings and main screens with JavaFX properties that are filled from the saved
 * SettingsModel by setProperties. saveSettings validates those properties, refreshes the tenant id
 * when connection data changed and writes a new settings file. Spring migration events set the two
 * migration flags, always on the JavaFX application thread. The class also restarts the protector
 * and the HTTP client with the current proxy choice, and zips the log files for support.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.LoggingInfoDto;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.JwtAccessTokenValidator;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ProxyAddress;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationCanceledEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishedWithError;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishesEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationStartedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.services.LoggingProviderService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.IgnisHttpClient;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.protector.ProtectorStartStoppingService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.ProxyDetectorService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.ZipFileArchiver;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.Language;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.SettingsModel;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.StartProtectorViewService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class MainViewModel {

  private final LoggingProviderService loggingProviderService;
  private final ApplicationAwareProperties applicationAwareProperties;
  private final ProtectorStartStoppingService protectorStartStoppingService;
  private final IgnisHttpClient ignisHttpClient;
  private final ProxyDetectorService proxyDetector;
  /**
   * Runs the protector start so restartProtectorSoftware returns without waiting for it.
   */
  private final Executor executor;
  private final StartProtectorViewService startProtectorViewService;
  private final JwtAccessTokenValidator jwtAccessTokenValidator;
  private final MigrationService migrationService;
  private final ZipFileArchiver zipFileArchiver;

  /**
   * Bound bidirectionally to InternationalizationUtil's shared property, so a change here changes
   * the locale that every InternationalizationUtil.get call uses.
   */
  @Getter
  private final ObjectProperty<Language> language;
  @Getter
  private final StringProperty authToken;
  @Getter
  private final BooleanProperty useMachineProxy;
  /**
   * Stays null while the machine proxy is chosen; the port is held as text and only parsed in
   * restartIgnisHttpClient.
   */
  @Getter
  private final StringProperty proxyAddress;
  @Getter
  private final StringProperty proxyPort;
  /**
   * Set together with isNotificationShown from the migration service or migration events;
   * hideNotification clears only the notification flag.
   */
  @Getter
  private final BooleanProperty isMigrationRunning;
  @Getter
  private final BooleanProperty isNotificationShown;
  @Getter
  private final ModelFactory modelFactory;

  public MainViewModel(LoggingProviderService loggingProviderService,
                       ApplicationAwareProperties applicationAwareProperties,
                       ProtectorStartStoppingService protectorStartStoppingService,
                       IgnisHttpClient ignisHttpClient,
                       ModelFactory modelFactory,
                       ProxyDetectorService proxyDetector,
                       Executor executor,
                       StartProtectorViewService startProtectorViewService,
                       JwtAccessTokenValidator jwtAccessTokenValidator,
                       MigrationService migrationService,
                       ZipFileArchiver zipFileArchiver) {
    this.loggingProviderService = loggingProviderService;
    this.applicationAwareProperties = applicationAwareProperties;
    this.protectorStartStoppingService = protectorStartStoppingService;
    this.ignisHttpClient = ignisHttpClient;
    this.modelFactory = modelFactory;
    this.proxyDetector = proxyDetector;
    this.executor = executor;
    this.startProtectorViewService = startProtectorViewService;
    this.jwtAccessTokenValidator = jwtAccessTokenValidator;
    this.migrationService = migrationService;
    this.zipFileArchiver = zipFileArchiver;

    final SettingsModel settings = modelFactory.getSettingsModel();
    this.language = new SimpleObjectProperty<>();
    // Binding first copies the shared language into this property; setProperties then overwrites
    // it with the saved language, if there is one, which also updates the shared locale.
    this.language.bindBidirectional(InternationalizationUtil.languageProperty());
    this.useMachineProxy = new SimpleBooleanProperty();
    this.proxyAddress = new SimpleStringProperty();
    this.proxyPort = new SimpleStringProperty();
    this.authToken = new SimpleStringProperty();
    this.isMigrationRunning = new SimpleBooleanProperty();
    this.isNotificationShown = new SimpleBooleanProperty();
    // Must come after every property is created, because setProperties writes to all of them.
    this.setProperties(settings);

  }

  /**
   * Stores the different values to a model object. After the values are stored it creates the model object. If the
   * values of the token, proxy address or proxy port were changed, the tenant id is fetched again and the JWT issuer
   * is reset.
   *
   * @param callback run if a restart of the application is required
   * @return true, if saving the settings was successful, otherwise false
   */
  public boolean saveSettings(Runnable callback) {
    // A manual proxy without address or port cannot be saved.
    if (!useMachineProxy.get() && (Objects.isNull(proxyAddress.getValue()) || Objects.isNull(proxyPort.getValue()))) {
      // Rejected before any network call or file write, and nothing is changed.
      return false;
    }
    // A new token or proxy makes the code fetch the logging info again, using the saved URL and
    // the trimmed token, to learn the tenant.
    if (connectionSettingsWereChanged()) {
      final ComposedResponse<LoggingInfoDto> loggingDataResponse = loggingProviderService
          .getLoggingInfo(getUrl(), authToken.getValue().trim());
      if (loggingDataResponse.hasException()) {
        log.error("The logging information cannot be received. Please add a valid authentication token and url.",
            loggingDataResponse.getThrowable());
        return false;
      }
      // Stored only after a successful response, so a failed lookup keeps the previous tenant id.
      applicationAwareProperties.putProperty("TenantId", loggingDataResponse.getBody().tenantIdentifier());
      jwtAccessTokenValidator.resetJwtIssuer();
    }
    // The restart callback runs before the new settings file is written.
    if (isTokenDifferent() || !isSameLanguage()) {
      log.info("Restart of the application is required.");
      callback.run();
    }
    try {
      // When the machine proxy is chosen, address and port are saved as null, so old manual values
      // are dropped.
      final var settingsModel = new SettingsModel(
          language.getValue(),
          authToken.getValue().trim(),
          useMachineProxy.getValue(),
          useMachineProxy.get() ? null : proxyAddress.getValue().trim(),
          useMachineProxy.get() ? null : proxyPort.getValue().trim());
      settingsModel.saveSettings();
      // The is-same and isTokenDifferent helpers compare against modelFactory.getSettingsModel(),
      // so the factory's model is reset after the file has been written.
      modelFactory.resetSettingsModel();
      return true;
    } catch (IOException exception) {
      // By this point the tenant id, the JWT issuer reset and the restart callback may already
      // have taken effect.
      log.error("Saving of settings failed. Cause: %s.".formatted(exception.getMessage()), exception);
      return false;
    }
  }

  /**
   * The URL is not editable here and always comes from the saved settings.
   */
  private String getUrl() {
    return modelFactory.getSettingsModel().url();
  }

  public ComposedResponse<LoggingInfoDto> getLoggingInfoResponse(String url, String token) {
    return loggingProviderService.getLoggingInfo(url, token);
  }

  /**
   * Retrieves the saved settings en create the model object. After that the different settings will be added to the
   * different properties.
   */
  public void retrieveSettings() {
    // Overwrites any unsaved edits in the properties with the saved values and re-reads the
    // migration status.
    final SettingsModel settings = modelFactory.getSettingsModel();
    setProperties(settings);
  }

  /**
   * Stops the protector if a previous port is set.
   *
   * @param previousPort the previous port or null
   */
  public void stopProtectorSoftware(String previousPort) {
    // A null previous port means nothing is stopped.
    if (Objects.nonNull(previousPort)) {
      protectorStartStoppingService.stopProtectorSoftware();
    }
  }

  /**
   * Stops the protector if a previous port is set and starts the protector with the new port.
   *
   * @param previousPort oldPort
   * @param newPort      newPort
   */
  public void restartProtectorSoftware(String previousPort, String newPort) {
    stopProtectorSoftware(previousPort);
    // The stop runs synchronously first, and the start is handed to the executor afterwards.
    executor.execute(() -> startProtectorViewService.openProtector(newPort));
  }

  public void closeMigration() {
    isMigrationRunning.setValue(false);
    isNotificationShown.setValue(false);
  }

  public void hideNotification() {
    isNotificationShown.setValue(false);
  }

  /**
   * Restarts the ignis http client.
   */
  public void restartIgnisHttpClient() {
    if (!useMachineProxy.get()) {
      // Integer.valueOf throws NumberFormatException for a null or non-numeric port, for example
      // "80a".
      ignisHttpClient.resetHttpClient(new ProxyAddress(proxyAddress.getValue(), Integer.valueOf(proxyPort.getValue())));
    } else {
      // When the detector finds no machine proxy, null is passed to the client reset.
      final var machineProxy = proxyDetector.getMachineProxy().orElse(null);
      ignisHttpClient.resetHttpClient(machineProxy);
    }
  }

  @EventListener
  public void onApplicationEvent(final MigrationStartedEvent ignored) {
    // runLater moves the writes to UI-bound properties onto the JavaFX application thread,
    // whatever thread publishes the event.
    Platform.runLater(() -> {
      isMigrationRunning.setValue(true);
      isNotificationShown.setValue(true);
    });
  }

  @EventListener
  public void onApplicationEvent(final MigrationFinishesEvent ignored) {
    // Finished, cancelled and failed migrations all end the same way and clear both flags.
    Platform.runLater(this::closeMigration);
  }

  @EventListener
  public void onApplicationEvent(final MigrationCanceledEvent ignored) {
    Platform.runLater(this::closeMigration);
  }

  @EventListener
  public void onApplicationEvent(final MigrationFinishedWithError ignored) {
    Platform.runLater(this::closeMigration);
  }

  private void setProperties(SettingsModel settings) {
    // A null saved value leaves the property as it is, except proxyUseMachine, which defaults to
    // true.
    Optional.ofNullable(settings.language()).ifPresent(this.language::setValue);
    Optional.ofNullable(settings.token()).ifPresent(this.authToken::setValue);
    Optional.ofNullable(settings.proxyUseMachine()).ifPresentOrElse(this.useMachineProxy::setValue, () -> this.useMachineProxy.setValue(true));
    // With a manual proxy the saved address and port are copied; otherwise both are cleared, so
    // the null check in saveSettings does not apply.
    if (!useMachineProxy.get()) {
      this.proxyAddress.setValue(settings.proxyAddress());
      this.proxyPort.setValue(settings.proxyPort());
    } else {
      this.proxyAddress.setValue(null);
      this.proxyPort.setValue(null);
    }
    // Both flags take the service's current state, so an already running migration shows its
    // notification on load.
    isMigrationRunning.setValue(getStatus());
    isNotificationShown.setValue(getStatus());
  }

  public boolean getStatus() {
    return migrationService.isMigrationRunning();
  }

  private boolean isTokenDifferent() {
    // Compares the field text as it stands with the saved token, so a difference only in
    // whitespace also counts as a change.
    return !Objects.equals(authToken.getValue(), modelFactory.getSettingsModel().token());
  }

  private boolean isSameProxyAddress() {
    return Objects.equals(proxyAddress.getValue(), modelFactory.getSettingsModel().proxyAddress());
  }

  private boolean isSameProxyPort() {
    return Objects.equals(proxyPort.getValue(), modelFactory.getSettingsModel().proxyPort());
  }

  private boolean isSameLanguage() {
    // Language is compared by identity, and two null languages count as the same.
    return language.getValue() == modelFactory.getSettingsModel().language();
  }

  /**
   * Checks whether the token or the proxy settings were changed.
   *
   * @return true, if the token or the proxy infos changed
   */
  private boolean connectionSettingsWereChanged() {
    return isTokenDifferent() || !isSameProxyAddress() || !isSameProxyPort();
  }

  /**
   * Re-reads the migration status without touching the other settings properties.
   */
  public void checkForRunningMigration() {
    final var migrationRunning = getStatus();
    isMigrationRunning.setValue(migrationRunning);
    isNotificationShown.setValue(migrationRunning);
  }

  /**
   * Collects all logs and settings in a provided file.
   *
   * @param zipFileDestination destination of created zip file
   */
  public void collectLogs(File zipFileDestination) {
    // Copied into a new list so the token-free settings file can be appended before zipping.
    final var filesToSave = new ArrayList<>(loggingProviderService.getAllLogFiles());
    // removing the token from file
    modelFactory.getSettingsModel().withToken(null).saveToTempFile().ifPresent(filesToSave::add);
    //Zipping the files
    zipFileArchiver.zip(filesToSave, zipFileDestination);
  }
}
