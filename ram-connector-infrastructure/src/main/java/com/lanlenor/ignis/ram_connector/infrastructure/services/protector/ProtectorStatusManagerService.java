package com.lanlenor.ignis.ram_connector.infrastructure.services.protector;

import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthCheck;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.events.ProtectorSoftwareStatusEventCheck;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationError;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareConnectionErrorEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.RegistryUtils;
import com.lanlenor.ignis.ram_connector.infrastructure.util.PropertiesUtil;

import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Slf4j
@Service
public class ProtectorStatusManagerService {

  private final ApplicationContext applicationContext;

  private final ProtectorServiceHealthCheck healthCheck;

  private final ProtectorHttpRequestService httpService;

  /**
   * Starts as STOPPED, so every validate call throws until the first
   * ProtectorSoftwareStatusEventCheck arrives. The field is written by the event listener and read
   * by callers on other threads.
   */
  private volatile HealthStatus protectorSoftwareStatus = HealthStatus.STOPPED;

  /**
   * Validates the protector status. Some checks are performed before the status are asked. It checks
   * if protector is running and does stuff depending on its current status
   *
   * @return the ProtectorStatus response from protector itself
   */
  public ProtectorStatus validateProtectorStatus() {
    // Runs the health check against the configured port, but only when the cached status is
    // RUNNING.
    return validateProtectorStatus(healthCheck::getProtectorSoftwareHealth);
  }

  /**
   * Validates the protector status. It checks if protector is running and does stuff depending on
   * its current status
   *
   * @return the ProtectorStatus response from protector itself
   */
  public ProtectorStatus validateProtectorStatus(final String newPort) {
    // Same as the overload above, but the health check is run against the given port.
    return validateProtectorStatus(() -> healthCheck.getProtectorSoftwareHealth(newPort));
  }

  /**
   * Requests the current test status directly from the protector software, without any checks.
   *
   * @return the ProtectorStatus response from protector itself
   */
  public ProtectorStatus getRawProtectorStatus() {
    return httpService.getTestStatus().getBody();
  }

  /**
   * Validates the protector status. It checks if protector is running and does stuff depending on
   * its current status
   *
   * @return the ProtectorStatus response from protector itself
   */
  private ProtectorStatus validateProtectorStatus(final Supplier<HealthCheck> healthCheckSupplier) {
    // Only RUNNING reaches the health check supplier. Every other state publishes a connection
    // error event for the UI and throws without calling the supplier. The switch has no default,
    // so adding a HealthStatus constant stops this from compiling until it is handled here.
    return switch (protectorSoftwareStatus) {
      case STARTING -> {
        applicationContext.publishEvent(new ProtectorSoftwareConnectionErrorEvent(HealthStatus.STARTING));
        throw new ApplicationException(ApplicationError.PROTECTOR_SOFTWARE_STARTING,
            "Test could not be started because the protector software is starting");
      }
      case FAULTY -> {
        applicationContext.publishEvent(new ProtectorSoftwareConnectionErrorEvent(HealthStatus.FAULTY));
        log.error(
            "Cannot connect to the Protector Software.");
        throw new ApplicationException(ApplicationError.PROTECTOR_SOFTWARE_FAILED_TO_RESPOND,
            "Test could not be started because the protector software is not available.");
      }
      case STOPPED -> {
        applicationContext.publishEvent(new ProtectorSoftwareConnectionErrorEvent(HealthStatus.STOPPED));
        log.error(
            "The Protector Software was started but did not respond.");
        throw new ApplicationException(ApplicationError.PROTECTOR_SOFTWARE_FAILED_TO_RESPOND,
            "Test could not be started because the protector is stopped");
      }
      case RUNNING -> healthCheckSupplier.get().statusResponse();
    };
  }

  public Boolean isNetworkInstallation() {
    final String protectorPath =
        RegistryUtils.getProtectorSoftwarePath()
            .orElse(null);
    final String networkInstallation =
        PropertiesUtil.getProperty(protectorPath + "/aspg.properties",
                "application.database.server.host")
            .orElse("localhost");

    return !networkInstallation.equals("localhost");
  }

  /**
   * Listen to application events published when scheduler checks for status
   *
   * @param event ProtectorSoftwareStatusEventCheck An event
   */
  @EventListener
  public void onApplicationEvent(final ProtectorSoftwareStatusEventCheck event) {
    // The event source must be a HealthStatus, otherwise the cast throws ClassCastException.
    protectorSoftwareStatus = (HealthStatus) event.getSource();
  }

}
