/*
 * Draws client-side blood puddles for the corpses that BrainHandler records in the current
 * dimension. Once per frame, at the after-translucent-blocks stage, it shifts the pose stack by
 * the negated camera position. It then emits one flat textured square per corpse through
 * renderPuddle and collects each render type used, and afterwards flushes those types and restores
 * the pose stack.
 */
package zyad.logicsense.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import zyad.logicsense.BrainHandler;

@Mod.EventBusSubscriber(modid = "logicsense", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CorpseRenderer {

    private static final ResourceLocation BLOOD_TEXTURE = new ResourceLocation("logicsense", "textures/misc/blood_puddle.png");

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires at several stages each frame, so drawing only at this one emits each
        // puddle once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        // Corpses are stored per dimension
        Map<BlockPos, BrainHandler.CorpseData> dimensionCorpses = BrainHandler.CORPSES_BY_DIMENSION.get(level.m_46472_());
        if (dimensionCorpses == null || dimensionCorpses.isEmpty()) return;

        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        poseStack.m_85836_();
        // Subtracting the camera position makes coordinates camera-relative, so the block
        // coordinates below can be applied directly.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // Collected in a set so that each type is flushed once after the loop, not after every
        // puddle.
        Set<RenderType> usedRenderTypes = new HashSet<>();

        for (Map.Entry<BlockPos, BrainHandler.CorpseData> entry : dimensionCorpses.entrySet()) {
            BlockPos pos = entry.getKey();
            BrainHandler.CorpseData data = entry.getValue();

            if (data == null || data.visual == null) continue;

            poseStack.m_85836_();
            // Places the square at the block position's floor, raised by 0.025 plus the entry's
            // own yOffset, so it sits just above the surface below rather than in the same plane.
            poseStack.m_85837_(pos.m_123341_(), pos.m_123342_() + 0.025 + data.yOffset, pos.m_123343_());

            // A visual without its own texture falls back to the shared blood texture.
            ResourceLocation currentTexture = data.visual.texture != null ? data.visual.texture : BLOOD_TEXTURE;
            RenderType renderType = RenderType.m_110473_(currentTexture);
            usedRenderTypes.add(renderType);

            renderPuddle(poseStack, bufferSource, currentTexture, data.visual.r, data.visual.g, data.visual.b);
            
            poseStack.m_85849_();
        }

        for (RenderType type : usedRenderTypes) {
            // Draws the puddles buffered above at this stage instead of leaving them in the shared
            // buffer source.
            bufferSource.m_109912_(type);
        }
        
        poseStack.m_85849_();
    }

    /**
     * Emits four vertices of one upward-facing square, transformed by the current pose matrix. The
     * corners run from 0.10 to 0.90 on X and Z, giving a 0.8-block square centred in the block,
     * with UVs covering the whole texture. Colours are scaled from 0..1 to 0..255 and truncated,
     * so 0.5 becomes 127.
     */
    private static void renderPuddle(PoseStack poseStack, MultiBufferSource bufferSource, ResourceLocation texture, float r, float g, float b) {
        VertexConsumer builder = bufferSource.m_6299_(RenderType.m_110473_(texture));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // 10% inset on each side of the block
        float minX = 0.10f, maxX = 0.90f;
        float minZ = 0.10f, maxZ = 0.90f;
        float y = 0.0f; 

        int alpha = 255;
        int red = (int)(r * 255f);
        int green = (int)(g * 255f);
        int blue = (int)(b * 255f);
        
        // Full brightness
        int packedLight = 0xF000F0; 
        int packedOverlay = 0;

        // Bottom-Left
        builder.m_252986_(matrix, minX, y, maxZ).m_6122_(red, green, blue, alpha).m_7421_(0f, 1f).m_86008_(packedOverlay).m_85969_(packedLight).m_5601_(0f, 1f, 0f).m_5752_();
        // Bottom-Right
        builder.m_252986_(matrix, maxX, y, maxZ).m_6122_(red, green, blue, alpha).m_7421_(1f, 1f).m_86008_(packedOverlay).m_85969_(packedLight).m_5601_(0f, 1f, 0f).m_5752_();
        // Top-Right
        builder.m_252986_(matrix, maxX, y, minZ).m_6122_(red, green, blue, alpha).m_7421_(1f, 0f).m_86008_(packedOverlay).m_85969_(packedLight).m_5601_(0f, 1f, 0f).m_5752_();
        // Top-Left
        builder.m_252986_(matrix, minX, y, minZ).m_6122_(red, green, blue, alpha).m_7421_(0f, 0f).m_86008_(packedOverlay).m_85969_(packedLight).m_5601_(0f, 1f, 0f).m_5752_();
    }
}
