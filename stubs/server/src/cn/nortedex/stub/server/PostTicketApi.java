// Stand-in for the app's API server: shows, venues and postings through their statuses, with their admin paths.
package cn.nortedex.stub.server;

class PostTicketApi {

    PostTicketApi(final StubServer server) {
    }
}
