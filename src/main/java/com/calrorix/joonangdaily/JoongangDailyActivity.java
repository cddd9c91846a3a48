package com.calrorix.joonangdaily;

import androidx.activity.ComponentActivity;

/**
 * The app's base activity. ComponentActivity gives its screens a ViewModelStore, so MainActivity
 * gets MainViewModel from a ViewModelProvider.
 */
public class JoongangDailyActivity extends ComponentActivity {
}
