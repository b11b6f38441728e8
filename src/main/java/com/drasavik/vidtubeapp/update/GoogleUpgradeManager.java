/*
 * Holds one process-wide upgrade-prompt strategy fetched from the server, cached in memory and as
 * JSON in preferences, and decides when a prompt may be shown. The constructor restores the cached
 * strategy, and fetchStrategy replaces it when the server's copy differs. persistStrategy resets
 * the prompt state according to the new strategy's frequency. shouldPrompt reads that frequency
 * and, when it answers true, records the prompt so the next call waits: once per process for
 * frequency 0, and 24 hours or 7 days since the stored check time for 1 and 2.
 */
package com.drasavik.vidtubeapp.update;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasavik.vidtubeapp.model.UpdateStrategy;
import com.drasavik.vidtubeapp.net.ResultException;
import com.drasavik.vidtubeapp.util.PrefsUtils;

import api.ServerApi;
import app.net.ResultCallback;

public class GoogleUpgradeManager {

    public void setPendingPrompt(boolean pendingPrompt) {
        this.pendingPrompt = pendingPrompt;
    }

    public boolean pendingPrompt;

    /**
     * pendingPrompt starts true, so a once-frequency strategy can prompt once after each process
     * start; stored JSON that fails to parse is ignored and strategy stays null.
     */
    private GoogleUpgradeManager(){
        pendingPrompt = true;
        String json = PrefsUtils.getString2(infoKey, null);
        if(!TextUtils.isEmpty(json)){
            try{
                strategy = new Gson().fromJson(json, new TypeToken<UpdateStrategy>() {}.getType());
            } catch(Exception ignored){}
        }
    }

    /**
     * Holder idiom: the instance is created on first access to this class, and class
     * initialisation makes that creation thread safe.
     */
    public static class InstanceHolder {
        public static final GoogleUpgradeManager INSTANCE = new GoogleUpgradeManager();

        public static GoogleUpgradeManager getInstance(){
            return INSTANCE;
        }
    }


    public final String infoKey = "google_upgrade_info_key";
    public final String frequencyKey = "google_upgrade_frequency_key";

    public final int frequencyOnce = 0;
    public final int frequencyDaily = 1;
    public final int frequencyWeekly = 2;

    public UpdateStrategy strategy;

    public UpdateStrategy getStrategy() {
        return strategy;
    }

    private UpdateStrategy peekStrategy() {
        return strategy;
    }

    public static GoogleUpgradeManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void fetchStrategy() {
        ServerApi.getUpdateStrategy(new ResultCallback<UpdateStrategy>() {
            @Override
            public void onSuccess(UpdateStrategy result) {
                // Only a new or changed strategy is persisted, so an unchanged one leaves the
                // prompt state alone; a failed fetch keeps the cached copy.
                if (peekStrategy() == null || !peekStrategy().equals(result)) {
                    persistStrategy(result);
                }
            }

            @Override
            public void onFailure(@NonNull ResultException e) {}
        });
    }

    public boolean shouldPrompt(UpdateStrategy strategy) {
        if(strategy == null) {
            return false;
        }
        // Frequencies other than 0, 1 and 2 pass every check below and return true without
        // recording any state.
        int frequency = strategy.getFrequency();
        if(frequency == frequencyOnce){
            // 仅在 pendingPrompt=true 时提示, 提示后置 false
            if (!pendingPrompt) return false;
        } else if(frequency == frequencyDaily){
            long lastCheckTime = getLastCheckTime();
            // Example: after applyFrequency sets the time to 0, now minus 0 exceeds 86,400,000 ms,
            // so the first check prompts and stores the current time.
            if (System.currentTimeMillis() - lastCheckTime < 24 * 60 * 60 * 1000) {
                return false;
            }
        } else if(frequency == frequencyWeekly){
            long lastCheckTime = getLastCheckTime();
            if (System.currentTimeMillis() - lastCheckTime < 7 * 24 * 60 * 60 * 1000) {
                return false;
            }
        }
        // 命中提示后更新提示状态
        if(frequency == frequencyOnce) pendingPrompt = false;
        if(frequency == frequencyDaily || frequency == frequencyWeekly){
            setLastCheckTime(System.currentTimeMillis());
        }
        return true;
    }

    public final void applyFrequency(UpdateStrategy strategy){
        if(strategy == null) return;
        int frequency = strategy.getFrequency();
        if(frequency == frequencyOnce){
            pendingPrompt = true;
        }
        if(frequency == frequencyDaily || frequency == frequencyWeekly){
            setLastCheckTime(0);
        }
    }

    public final long getLastCheckTime(){
        long lastCheckTime = PrefsUtils.getLong2(frequencyKey, 0);
        return lastCheckTime;
    }

    public void setLastCheckTime(long lastCheckTime){
        PrefsUtils.putLong(frequencyKey, lastCheckTime);
    }

    /**
     * A null strategy removes the stored JSON. The in-memory strategy field takes the new value.
     */
    public final void persistStrategy(UpdateStrategy strategy) {
        this.strategy = strategy;
        if (strategy == null) {
            PrefsUtils.remove(infoKey);
            return;
        }
        applyFrequency(strategy);
        PrefsUtils.putString(infoKey, new Gson().toJson(strategy));
    }

}
