// Stands in for Firebase App Indexing's Action: a user action on a page.
package com.google.firebase.appindexing;

public interface Action {
}
