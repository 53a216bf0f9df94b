/*
 * Names a list type of RecylebinItemItem entries, keeping ArrayList behaviour unchanged.
 */
package com.lansabex.brity.drive.data.common

class RecylebinItem : ArrayList<RecylebinItemItem>()
