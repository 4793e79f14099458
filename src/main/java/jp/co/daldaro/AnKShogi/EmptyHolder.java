package jp.co.daldaro.AnKShogi;

class EmptyHolder {
}
