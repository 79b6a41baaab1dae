package com.miui.clock.pets
