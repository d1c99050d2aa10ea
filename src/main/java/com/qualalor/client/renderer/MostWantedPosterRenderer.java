/*
 * Draws a floating red "MOST WANTED!" label above each poster block entity, but only while
 * ClientBountyData holds at least one bounty of the MOST_WANTED tier; the block entity's own data
 * is not read. The label is placed half a block in on x and z and 1.5 blocks up, rotated about two
 * axes by angles read from the camera, and drawn with a translucent background.
 */
package com.qualalor.client.renderer;

import com.qualalor.block.entity.MostWantedPosterBlockEntity;
import com.qualalor.client.ClientBountyData;
import com.qualalor.data.Bounty;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MostWantedPosterRenderer implements BlockEntityRenderer<MostWantedPosterBlockEntity> {
    
    public MostWantedPosterRenderer(BlockEntityRendererProvider.Context context) {
    }
    
    @Override
    public void m_6922_(MostWantedPosterBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        
        // Don't render if no Most Wanted bounties
        if (!hasMostWantedBounties()) {
            return;
        }
        
        Minecraft minecraft = Minecraft.m_91087_();
        
        poseStack.m_85836_();
        
        // Position above the block
        poseStack.m_85837_(0.5, 1.5, 0.5);
        
        // Make text face the player
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-minecraft.f_91063_.m_109153_().m_90590_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(minecraft.f_91063_.m_109153_().m_90589_()));
        
        // Scale down the text
        float scale = 0.025f;
        // At 0.025, one font pixel is 1/40 of a block, so 40 text pixels span a block.
        poseStack.m_85841_(-scale, -scale, scale);
        
        // Render text
        Component text = Component.m_237113_("MOST WANTED!");
        int textColor = 0xFFFF0000; // Red
        int backgroundColor = 0x40000000; // Semi-transparent black
        
        // Shifts the text left by half its width so the label is centred on the block, e.g. a 60
        // pixel label starts at -30.
        float xOffset = -minecraft.f_91062_.m_92852_(text) / 2.0f;
        
        minecraft.f_91062_.m_272077_(
            text,
            xOffset,
            0.0F,
            textColor,
            false,
            poseStack.m_85850_().m_252922_(),
            bufferSource,
            Font.DisplayMode.NORMAL,
            backgroundColor,
            packedLight
        );
        
        poseStack.m_85849_();
    }
    
    /**
     * Scans the bounties on every frame the poster is drawn and stops at the first MOST_WANTED
     * match; it uses the same tier test as the poster screen.
     */
    private boolean hasMostWantedBounties() {
        for (var bounty : ClientBountyData.getBounties().values()) {
            if (bounty.getDifficulty() == Bounty.DifficultyTier.MOST_WANTED) {
                return true;
            }
        }
        return false;
    }
}
