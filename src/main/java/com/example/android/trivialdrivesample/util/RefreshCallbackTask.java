/*
 * Runnable that InventoryRefreshTask posts to its handler. run() passes the stored result and
 * inventory to that task's listener; the inventory is null when the query threw.
 */
package com.example.android.trivialdrivesample.util;

class RefreshCallbackTask implements Runnable {
    final InventoryRefreshTask task;
    final IabResult result;
    final  Inventory inventory;

    RefreshCallbackTask(InventoryRefreshTask task, IabResult r, Inventory inv ) {
        this.task = task;
        result = r;
        inventory = inv;
    }

    @Override
    public void run() {
        // Deliver the query result to the listener
        task.listener.onQueryInventoryFinished(result, inventory);
    }
}
