package com.lanlenor.ignis.ram_connector.infrastructure.ui;

import static org.awaitility.Awaitility.await;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

import com.lanlenor.ignis.ram_connector.infrastructure.ConnectorTest;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.StageReadyEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.tray.TrayView;

import java.time.Duration;

import javafx.scene.Node;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * The connector with its window: each test gets a new stage and opens the window by the tray.
 */
public abstract class WindowTest extends ConnectorTest {

    @Autowired
    private ApplicationContext context;
    @Autowired
    private TrayView trayView;

    protected Stage stage;
    private Runnable trayClick;

    /**
     * A new primary stage, handed to the program as RAMConnectorApplication.start does.
     */
    @BeforeEach
    void startStage() throws Exception {
        stage = onFx(Stage::new);
        onFx(() -> {
            context.publishEvent(new StageReadyEvent(stage));
            return null;
        });
        final ArgumentCaptor<Runnable> action = ArgumentCaptor.forClass(Runnable.class);
        verify(trayView, atLeastOnce()).setUpTrayView(action.capture());
        trayClick = action.getValue();
    }

    /**
     * A left click on the tray icon, which shows the window.
     */
    protected void clickTray() throws Exception {
        onFx(() -> {
            trayClick.run();
            return null;
        });
        await().atMost(Duration.ofSeconds(10)).until(stage::isShowing);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Node> T node(final String id) throws Exception {
        return onFx(() -> (T) stage.getScene().lookup("#" + id));
    }

    protected void fx(final Runnable action) throws Exception {
        onFx(() -> {
            action.run();
            return null;
        });
    }
}
