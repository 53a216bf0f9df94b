/*
 * Defines a list type for request items in which every overridden member only calls the ArrayList
 * version, so it behaves like a plain ArrayList.
 */
package com.lansabex.brity.drive.data.policy

class MyFilePolicyReqest : ArrayList<MyFilePolicyReqestItem>() {
    /**
     * contains, indexOf, lastIndexOf and remove rely on the item's data-class equals, so two items
     * with the same objtId count as equal.
     */
    override fun contains(element: MyFilePolicyReqestItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: MyFilePolicyReqestItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: MyFilePolicyReqestItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): MyFilePolicyReqestItem {
        return super.removeAt(index)
    }

    override fun remove(element: MyFilePolicyReqestItem): Boolean {
        return super.remove(element)
    }
}
