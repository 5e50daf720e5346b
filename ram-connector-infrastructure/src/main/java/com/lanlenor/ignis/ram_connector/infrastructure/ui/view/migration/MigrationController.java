/*
 * Drives the migration progress screen by binding its progress bar and labels to the
 * MigrationViewModel properties, drawing the logo from SVG path data read off the classpath and
 * showing the application version. Its fields are injected by the FXML loader, so initialize must
 * be called after loading and before the screen is used. The view switches to the main view once
 * the view model's migration-in-progress flag turns false, either by that listener or by the
 * openMainView FXML handler.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view.migration;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.ViewHandler;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.Views;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.MigrationViewModel;

import java.io.IOException;
import java.nio.charset.Charset;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Pane;
import javafx.scene.shape.SVGPath;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ClassPathResource;

@Slf4j
public class MigrationController {

  /**
   * Kept so openMainView can switch screens; it is null until initialize has run.
   */
  private ViewHandler viewHandler;

  @FXML
  private Label versionLabel;

  @FXML
  public Pane migrationPane;

  @FXML
  public ProgressBar migrationProgressBar;
  @FXML
  public Label migrationLabelEquipment;
  @FXML
  public Label migrationLabelTaskResults;
  @FXML
  public Label migrationProgress;
  @FXML
  public ProgressBar networkActivityIndicator;
  @FXML
  public SVGPath svgLogo;

  /**
   * Key looked up in the language resource bundle for the translated version caption.
   */
  private static final String VERSION = "VERSION";


  /**
   * Initialize the view with all standard properties.
   *
   * @param viewHandler           the view handler
   * @param applicationProperties the application properties
   * @throws IOException is thrown if the svg content cant be load
   */
  public void initialize(final ViewHandler viewHandler, final ApplicationAwareProperties applicationProperties) throws IOException {
    this.viewHandler = viewHandler;
    final MigrationViewModel migrationViewModel = viewHandler.getViewModelFactory().getMigrationViewModel();
    final var logo = new ClassPathResource("view/images/lanlenor_logo.txt");
    // The text file's content is used as SVG path data and is decoded with the platform default
    // charset.
    svgLogo.setContent(logo.getContentAsString(Charset.defaultCharset()));
    // The translated caption is joined with ": %s" and then formatted, so the version string fills
    // the placeholder.
    versionLabel.setText((InternationalizationUtil.get(VERSION) + ": %s").formatted(applicationProperties.getVersion()));
    migrationProgressBar.progressProperty().bind(migrationViewModel.getProgressPercentageProperty());
    migrationLabelEquipment.textProperty().bind(migrationViewModel.getMigrationEquipmentProgressTextProperty());
    migrationLabelTaskResults.textProperty().bind(migrationViewModel.getMigrationTaskResultsProgressTextProperty());
    migrationProgress.textProperty().bind(migrationViewModel.getProgressPercentageTextProperty());
    migrationViewModel.getMigrationInProgressProperty().addListener((observable, oldValue, newValue) -> {
      // Boolean.FALSE.equals also copes with a null new value without unboxing, and only an
      // explicit false leaves the screen.
      if (Boolean.FALSE.equals(newValue)) {
        openMainView();
      }
    });
    // The listener is registered before this reload, so a change the reload makes to the
    // in-progress flag reaches it.
    migrationViewModel.reloadStatusProperty();
  }

  @FXML
  public void openMainView() {
    viewHandler.openView(Views.MAIN);
  }
}
