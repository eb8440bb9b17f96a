package com.calbenor.ble.mgsmart.ui.dialog
