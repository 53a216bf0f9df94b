/*
 * Single-method interface that receives an ArrayList of strings and that lambdas can implement.
 */
package e.g.a.a.g.filelist

fun interface FileListListener {
    fun onFileListChanged(list: ArrayList<String>)
}
