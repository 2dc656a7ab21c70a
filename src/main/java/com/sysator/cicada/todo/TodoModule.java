package com.sysator.cicada.todo;

class TodoModule implements TodoContract.Module {
}
