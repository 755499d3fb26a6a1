// Stand-in for Minecraft's SyncedDataHolder: what owns synced data (an Entity) and hears of its changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
