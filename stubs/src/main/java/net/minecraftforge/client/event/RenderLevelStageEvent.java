// Stand-in for Forge's RenderLevelStageEvent: posted on the client once per render stage per frame with the stage's pose stack.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack) {
        this.stage = stage;
        this.poseStack = poseStack;
    }

    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }

    public static class Stage {
        private static final List<Stage> ALL = new ArrayList<>();
        /**
         * Only these six stages exist here; Forge's Stage also defines others, such as
         * AFTER_ENTITIES and AFTER_LEVEL.
         */
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_CUTOUT_BLOCKS = new Stage("after_cutout_blocks");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_WEATHER = new Stage("after_weather");

        private final String name;

        private Stage(String name) { this.name = name; ALL.add(this); }

        /** Every stage in render order. */
        public static List<Stage> values() { return List.copyOf(ALL); }

        public String toString() { return name; }
    }
}
