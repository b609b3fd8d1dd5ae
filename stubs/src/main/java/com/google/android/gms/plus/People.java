// Stand-in for Google+'s People and its LoadPeopleResult (status code 0, success; an empty person buffer).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

public class People {
    public Person getCurrentPerson(GoogleApiClient client) {
        return null;
    }

    public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
        return new PendingResult();
    }

    public static class PendingResult {
        public void setResultCallback(ResultCallback<LoadPeopleResult> callback) {
            // The result is delivered inside setResultCallback, whereas Play services delivers it
            // later, on the main thread.
            callback.onResult(new LoadPeopleResult());
        }
    }

    public static class LoadPeopleResult {
        public Status getStatus() {
            return new Status();
        }

        public PersonBuffer getPersonBuffer() {
            return new PersonBuffer();
        }
    }

    public static class Status {
        public int getStatusCode() {
            return 0;
        }
    }

    public static class PersonBuffer {
        public void release() {
        }
    }
}
