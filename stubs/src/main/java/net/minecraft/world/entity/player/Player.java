// Stand-in for Minecraft's Player: game profile, held items, open container and using an item on an entity.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public AbstractContainerMenu containerMenu;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    /**
     * Uses the item in the hand on a living entity, as a right click on it does.
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        // Skips the entity's own interact step, which Minecraft tries before the item.
        if (stack.isEmpty() || !(entity instanceof LivingEntity target)) {
            return InteractionResult.PASS;
        }
        return stack.getItem().interactLivingEntity(stack, this, target, hand);
    }

    public void closeContainer() {
        // Sets the menu to null, where Minecraft falls back to the player's own inventory menu.
        containerMenu = null;
    }
}
