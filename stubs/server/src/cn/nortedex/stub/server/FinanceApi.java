// Stand-in for the app's API server: the broker's profile, balance, income, withdrawals and statistics, with their admin paths.
package cn.nortedex.stub.server;

class FinanceApi {

    FinanceApi(final StubServer server) {
    }
}
