package app;

/**
 * State of the residence's travel stage that the building ring (app.state.walk.BuildOrder, building
 * 3001) shows: while stage.urgent is set, its travel countdown is drawn in red on black.
 */
public final class StageData {
    public final Stage stage = new Stage();

    public static final class Stage {
        public boolean urgent;
    }
}
