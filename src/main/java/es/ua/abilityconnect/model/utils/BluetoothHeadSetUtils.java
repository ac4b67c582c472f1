/*
 * While a headset is connected the link is kept open by starting SCO on each connect and stopping
 * it on each disconnect, with the subclass told of every step. start() registers one receiver for
 * headset connection changes and SCO audio state updates, then asks for the HEADSET profile proxy.
 * The proxy listener handles a headset that is already connected, and the receiver handles later
 * changes. A headset connection calls startBluetoothSco, and the SCO CONNECTED broadcast that
 * follows turns SCO routing on. stop() undoes the registration, stops SCO and closes the proxy,
 * and mStarted keeps start() and stop() paired.
 */
package es.ua.abilityconnect.model.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Routes the microphone through a connected Bluetooth headset: while a headset is connected it
 * keeps a SCO audio link open, and reports headset and SCO changes to the subclass.
 */
public abstract class BluetoothHeadSetUtils {

    private Context mContext;
    private AudioManager mAudioManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * True only from a start() whose proxy request succeeded until the next stop(), so the
     * receiver is never registered twice nor unregistered when it is not registered.
     */
    private boolean mStarted = false;

    public BluetoothHeadSetUtils(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Null on a device without Bluetooth; start() checks for that before using it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public abstract void onScoAudioConnected();

    public abstract void onScoAudioDisconnected();

    public abstract void onHeadsetConnected();

    public abstract void onHeadsetDisconnected();

    /**
     * Starts listening for the headset. Returns false when the device has no Bluetooth or it is
     * off.
     */
    public boolean start() {
        // A second call while started also returns false, without registering again.
        if (mStarted || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) return false;
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        mContext.registerReceiver(mReceiver, filter);
        // The proxy itself comes later and asynchronously, in mProfileListener; false here means
        // the request could not be made, and the receiver registered just above is removed again,
        // since stop() does nothing while mStarted is false.
        mStarted = mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
        if (!mStarted) mContext.unregisterReceiver(mReceiver);
        return mStarted;
    }

    public void stop() {
        if (!mStarted) return;
        mStarted = false;
        mContext.unregisterReceiver(mReceiver);
        // Called whether or not a SCO link was ever opened.
        mAudioManager.stopBluetoothSco();
        if (mBluetoothHeadset != null) {
            // The proxy may never have arrived or may have been dropped by onServiceDisconnected,
            // in which case there is nothing to close.
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
    }

    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The cast holds because only the HEADSET profile is requested in start().
            mBluetoothHeadset = (BluetoothHeadset) proxy;
            // A headset already connected when we start gets the SCO link at once.
            if (!mBluetoothHeadset.getConnectedDevices().isEmpty()) {
                onHeadsetConnected();
                mAudioManager.startBluetoothSco();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Dropped so that stop() does not try to close a proxy that is already gone.
            mBluetoothHeadset = null;
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra counts as a disconnection; the intermediate connecting and
                // disconnecting states match neither branch and are ignored.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    onHeadsetConnected();
                    // Starting SCO is asynchronous: its result arrives as a SCO audio state
                    // broadcast, handled in the else branch.
                    mAudioManager.startBluetoothSco();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    mAudioManager.stopBluetoothSco();
                    onHeadsetDisconnected();
                }
            } else {
                // The filter holds only two actions, so anything else is a SCO update. A missing
                // extra defaults to ERROR, which, like CONNECTING, matches neither branch.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    mAudioManager.setBluetoothScoOn(true);
                    onScoAudioConnected();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    mAudioManager.setBluetoothScoOn(false);
                    onScoAudioDisconnected();
                }
            }
        }
    };
}
