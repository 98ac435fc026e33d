// Stand-in for the Firestore client's bundle reader, a plain holder.
package com.google.firebase.firestore.bundle

class BundleReader
