package com.lanlenor.ignis.ram_connector.infrastructure.ui.notifications;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationAlreadyCompletedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationAlreadyRunningEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationCanceledEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFailedToStart;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishedWithError;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishesEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationRestoredEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationStartedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.AutoUpdateStartedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.CouldNotAutomaticallyInstallRAMConnectorUpdateEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.DownloadInstallerFailedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.OutdatedProtectorSoftwareVersionEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareConnectionErrorEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareFailedToStartEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareIsUpEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareNotInstalledEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareStartingEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.RAMConnectionFailedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.RAMConnectorRestartRequiredEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.SaveSettingsFailedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestConnectionSettingsFailedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestCouldNotBeSavedBackedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestCouldNotBeSavedConnectionEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestCouldNotBeStartedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ZipFileCreatedSuccessfullyEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ZipFileCreationFailedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.tray.TrayView;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;

import java.awt.TrayIcon;
import java.awt.TrayIcon.MessageType;
import java.util.Objects;

import javafx.application.Platform;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.stereotype.Service;

/**
 * The `NotificationHandler` class is responsible for handling and displaying
 * various notifications related to events in the application.
 * It listens to application events and displays corresponding messages to the user.
 */
@Slf4j
@Service
public class NotificationHandler {

	/**
	 * Key for migration failures that are not 4xx responses: Throwables, unrecognised event
	 * sources and 5xx codes.
	 */
	public static final String PROTECTOR_MIGRATION_FAILED_SERVER_ERROR = "PROTECTOR_MIGRATION_FAILED_SERVER_ERROR";

	private final TrayIcon trayIcon;

	/**
	 * Constructs a `NotificationHandler` with the provided `trayView`.
	 *
	 * @param trayView The `TrayView` for displaying notifications.
	 */
	public NotificationHandler(final TrayView trayView) {
		// The icon is read only once, here. TrayView must therefore have created it before this
		// bean is built, and every notification goes to this same icon.
		this.trayIcon = trayView.getTrayIcon();
	}

	/**
	 * Handles the `ProtectorSoftwareIsUpEvent` by displaying a notification.
	 *
	 * @param ignored The event that indicates the Protector Software is up and running.
	 */
	@EventListener
	public void onApplicationEvent(final ProtectorSoftwareIsUpEvent ignored) {
		// Every handler is named onApplicationEvent. Spring picks the listener by its parameter
		// type, so each event class needs its own overload, and the parameter exists only to
		// select it.
		log.info("The Protector Software is up and running.");
		displayNotification("PROTECTOR_SOFTWARE_IS_UP_AND_RUNNING", MessageType.INFO);
	}

	/**
	 * Handles the `ProtectorSoftwareNotInstalledEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that the Protector Software is not installed.
	 */
	@EventListener
	public void onApplicationEvent(final ProtectorSoftwareNotInstalledEvent ignored) {
		displayNotification("PROTECTOR_NOT_INSTALLED_ERROR", MessageType.ERROR);
	}

	/**
	 * Handles the `OutdatedProtectorSoftwareVersionEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating an outdated Protector Software version.
	 */
	@EventListener
	public void onApplicationEvent(final OutdatedProtectorSoftwareVersionEvent ignored) {
		displayNotification("INVALID_PROTECTOR_VERSION", MessageType.ERROR);
	}

	/**
	 * Handles the `ProtectorSoftwareFailedToStartEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that the Protector Software failed to start.
	 */
	@EventListener
	public void onApplicationEvent(final ProtectorSoftwareFailedToStartEvent ignored) {
		displayNotification("PROTECTOR_FAILED_TO_START", MessageType.ERROR);
	}

	/**
	 * Handles the `TestCouldNotBeSavedBackedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that the test could not be saved on the backend.
	 */
	@EventListener
	public void onApplicationEvent(final TestCouldNotBeSavedBackedEvent ignored) {
		displayNotification("TEST_NOT_SAVED_BACKEND_ERROR", MessageType.ERROR);
	}

	/**
	 * Handles the `TestCouldNotBeSavedConnectionEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that the test could not be saved due to a connection error.
	 */
	@EventListener
	public void onApplicationEvent(final TestCouldNotBeSavedConnectionEvent ignored) {
		displayNotification("TEST_NOT_SAVED_CONNECTION_ERROR", MessageType.ERROR);
	}

	/**
	 * Handles the `ProtectorSoftwareStartingEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that the connection to the Protector Software is still starting.
	 */
	@EventListener
	public void onApplicationEvent(final ProtectorSoftwareStartingEvent ignored) {
		displayNotification("CONNECTION_TO_PROTECTOR_SOFTWARE_STARTING", MessageType.INFO);
	}

	/**
	 * Handles the `RAMConnectorRestartRequiredEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that the RAM Connector restart is required.
	 */
	@EventListener
	public void onApplicationEvent(final RAMConnectorRestartRequiredEvent ignored) {
		displayNotification("RESTART_RAM_CONNECTOR", MessageType.INFO);
	}

	/**
	 * Handles the `SaveSettingsFailedEvent` by displaying a notification.
	 *
	 * @param event The event indicating that saving the settings failed.
	 */
	@EventListener
	public void onApplicationEvent(final SaveSettingsFailedEvent event) {
		// The event's message is passed on as a translation key, so it must name an entry known to
		// InternationalizationUtil.
		displayNotification(event.getMessage(), MessageType.ERROR);
	}

	/**
	 * Handles the `RAMConnectionFailedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that the connection to RAM has failed.
	 */
	@EventListener
	public void onApplicationEvent(final RAMConnectionFailedEvent ignored) {
		log.error("The connection to RAM has failed. Please check the proxy settings and network settings.");
		displayNotification("CONNECTION_TO_RAM_FAILED", MessageType.ERROR);
	}

	/**
	 * Handles the `TestConnectionSettingsFailedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that the connection settings test has failed.
	 */
	@EventListener
	public void onApplicationEvent(final TestConnectionSettingsFailedEvent ignored) {
		log.error("Connection failed due to invalid token.");
		displayNotification("TEST_SETTINGS_FAILED_INVALID_TOKEN", MessageType.ERROR);
	}

	/**
	 * Handles the `ProtectorSoftwareConnectionErrorEvent` by displaying a notification.
	 *
	 * @param event The event indicating a connection error to the Protector Software.
	 */
	@EventListener
	public void onApplicationEvent(final ProtectorSoftwareConnectionErrorEvent event) {
		final String message;
		// The source holds a HealthStatus, and only STARTING selects the starting text. Any other
		// value, or null, gives the connection-error text. Both texts are shown as ERROR.
		if(Objects.equals(event.getSource(), HealthStatus.STARTING)) {
			message = "PROTECTOR_SOFTWARE_STARTING";
		}
		else {
			message = "PROTECTOR_SOFTWARE_CONNECTION_ERROR";
		}

		displayNotification(message, MessageType.ERROR);
	}

	/**
	 * Handles the `TestCouldNotBeStartedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that tests could not be started.
	 */
	@EventListener
	public void onApplicationEvent(final TestCouldNotBeStartedEvent ignored) {
		displayNotification("TEST_NOT_STARTED", MessageType.ERROR);
	}

	/**
	 * Handles the `AutoUpdateStartedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that an auto-update has started.
	 */
	@EventListener
	public void onApplicationEvent(final AutoUpdateStartedEvent ignored) {
		displayNotification("AUTO_UPDATE_STARTED", MessageType.INFO);
	}

	/**
	 * Handles the `DownloadInstallerFailedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that downloading the installer failed.
	 */
	@EventListener
	public void onApplicationEvent(final DownloadInstallerFailedEvent ignored) {
		displayNotification("INSTALLER_DOWNLOAD_FAILED", MessageType.ERROR);
	}

	/**
	 * Handles the `CouldNotAutomaticallyInstallRAMConnectorUpdateEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that RAM Connector update installation failed.
	 */
	@EventListener
	public void onApplicationEvent(final CouldNotAutomaticallyInstallRAMConnectorUpdateEvent ignored) {
		displayNotification("AUTO_UPDATE_FAILED", MessageType.ERROR);
	}

	/**
	 * Handles the `MigrationStartedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that migration has started.
	 */
	@EventListener
	public void onApplicationEvent(final MigrationStartedEvent ignored) {
		displayNotification("PROTECTOR_MIGRATION_START", MessageType.INFO);
	}

	/**
	 * Handles the `MigrationRestoredEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that migration has been restored.
	 */
	@EventListener
	public void onApplicationEvent(final MigrationRestoredEvent ignored) {
		displayNotification("PROTECTOR_MIGRATION_RESTORE", MessageType.INFO);
	}

	/**
	 * Handles the `MigrationCanceledEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that migration has been canceled.
	 */
	@EventListener
	public void onApplicationEvent(final MigrationCanceledEvent ignored) {
		displayNotification("PROTECTOR_MIGRATION_CANCEL", MessageType.INFO);
	}

	/**
	 * Handles the `MigrationAlreadyRunningEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that migration is already in progress.
	 */
	@EventListener
	public void onApplicationEvent(final MigrationAlreadyRunningEvent ignored) {
		displayNotification("PROTECTOR_MIGRATION_ALREADY_RUNNING", MessageType.INFO);
	}

	/**
	 * Handles the `MigrationFailedToStart` by displaying a notification.
	 *
	 * @param ignored The event indicating that migration could not be started.
	 */
	@EventListener
	public void onApplicationEvent(final MigrationFailedToStart ignored) {
		displayNotification("PROTECTOR_MIGRATION_CANNOT_BE_STARTED", MessageType.INFO);
	}

	/**
	 * Handles the `MigrationAlreadyCompletedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that migration was already completed.
	 */
	@EventListener
	public void onApplicationEvent(final MigrationAlreadyCompletedEvent ignored) {
		displayNotification("PROTECTOR_MIGRATION_ALREADY_COMPLETED", MessageType.INFO);
	}

	/**
	 * Handles the `ZipFileCreatedSuccessfullyEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that log collection was successful.
	 */
	@EventListener
	public void onApplicationEvent(final ZipFileCreatedSuccessfullyEvent ignored) {
		displayNotification("LOGS_COLLECTED_WITH_SUCCESS", MessageType.INFO);
	}

	/**
	 * Handles the `ZipFileCreationFailedEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that log collection failed.
	 */
	@EventListener
	public void onApplicationEvent(final ZipFileCreationFailedEvent ignored) {
		displayNotification("FAILED_TO_COLLECT_LOGS", MessageType.ERROR);
	}

	/**
	 * Handles the `MigrationFinishedWithError` by displaying a notification.
	 *
	 * @param event The event indicating that migration failed with an error.
	 */
	@EventListener
	public void onApplicationEvent(final MigrationFinishedWithError event) {
		// The event source carries the failure. A Throwable or any unrecognised source, including
		// null, is reported with the server-error key. Only an ApiError is split by its HTTP
		// status.
		Object error = event.getSource();
		if(error instanceof Throwable) {
			displayNotification(PROTECTOR_MIGRATION_FAILED_SERVER_ERROR, MessageType.ERROR);
		}
		else if(error instanceof ApiError apiError) {
			// 401 must be tested before the 4xx range because 401 is itself a client error. If the
			// two checks were swapped, unauthorized failures would show the generic client-error
			// message.
			if(apiError.httpCode() == HttpStatus.UNAUTHORIZED.value()) {
				displayNotification("PROTECTOR_MIGRATION_FAILED_AUTH_ERROR", MessageType.ERROR);
			}
			else if(HttpStatusCode.valueOf(apiError.httpCode()).is4xxClientError()) {
				displayNotification("PROTECTOR_MIGRATION_FAILED_CLIENT_ERROR", MessageType.ERROR);
			}
			else if(HttpStatusCode.valueOf(apiError.httpCode()).is5xxServerError()) {
				displayNotification(PROTECTOR_MIGRATION_FAILED_SERVER_ERROR, MessageType.ERROR);
			}
		}
		else {
			displayNotification(PROTECTOR_MIGRATION_FAILED_SERVER_ERROR, MessageType.ERROR);
		}
	}

	/**
	 * Handles the `MigrationFinishesEvent` by displaying a notification.
	 *
	 * @param ignored The event indicating that migration has finished successfully.
	 */
	@EventListener
	public void onApplicationEvent(final MigrationFinishesEvent ignored) {
		displayNotification("PROTECTOR_MIGRATION_SUCCESS", MessageType.INFO);
	}

	/**
	 * Displays a notification with the given message and message type.
	 *
	 * @param message     The message to display.
	 * @param messageType The type of the message (e.g., INFO or ERROR).
	 */
	private void displayNotification(final String message, MessageType messageType) {
		// The listener returns at once and the tray balloon is shown later on the JavaFX
		// application thread, so displaying never holds up the thread that published the event.
		// runLater throws IllegalStateException if the JavaFX toolkit has not been started yet.
		// The title and the message are both looked up as translation keys when the balloon is
		// shown, so every message passed here must be a key, not finished text.
		Platform.runLater(
				() -> this.trayIcon.displayMessage(InternationalizationUtil.get("RAM_CONNECTOR_TITLE"),
						InternationalizationUtil.get(message),
						messageType)
		);
	}
}
